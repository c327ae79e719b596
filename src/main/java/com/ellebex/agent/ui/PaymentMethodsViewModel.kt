/*
 * Keeps the payment-method toggle list in a state flow and sends one-off messages through an event
 * flow. Both the allowed list and the enabled list are read back from the config store each time
 * the list is rebuilt. Toggling a method writes to the store, then rebuilds the list. A refresh
 * sets a refreshing flag and checks the server off the main thread. Only an online result writes
 * the server's allowed policy into the store before the rebuild, and every result clears the flag
 * and emits a message.
 */
package com.ellebex.agent.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ellebex.agent.sms.TrustedSmsFilter
import com.ellebex.agent.storage.SecureConfigStore
import com.ellebex.agent.sync.ServerConnectionStatus
import com.ellebex.agent.sync.SmsApiClient
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class PaymentMethodsViewModel @Inject constructor(
    private val configStore: SecureConfigStore,
    private val apiClient: SmsApiClient
) : ViewModel() {

    private val _state = MutableStateFlow(PaymentMethodsState())
    val state: StateFlow<PaymentMethodsState> = _state.asStateFlow()

    /**
     * No replay is configured, so a message emitted while nothing is collecting is lost rather
     * than shown later.
     */
    private val _events = MutableSharedFlow<PaymentMethodsEvent>()
    val events: SharedFlow<PaymentMethodsEvent> = _events.asSharedFlow()

    init {
        reloadLocalState()
    }

    fun setPaymentMethodEnabled(code: String, enabled: Boolean) {
        // The full set of supported codes goes to the store along with the change, and the list is
        // then rebuilt from what the store holds.
        configStore.setPaymentMethodEnabled(code, enabled, TrustedSmsFilter.supportedPaymentMethodCodes())
        reloadLocalState()
    }

    fun refreshPolicy() {
        // Without a saved config, the refresh does nothing at all: no spinner and no message.
        val config = configStore.loadConfig() ?: return
        viewModelScope.launch {
            // The flag goes up before the network call, and every branch below clears it by
            // passing false to the rebuild.
            _state.update { it.copy(isRefreshing = true) }
            // Only the connection check runs on the IO dispatcher, and the store writes and emits
            // after it run back in viewModelScope.
            val result = withContext(Dispatchers.IO) { apiClient.checkServerConnection(config) }
            when (result.status) {
                ServerConnectionStatus.ONLINE -> {
                    configStore.syncPaymentMethodPolicy(
                        result.allowedPaymentMethodCodes,
                        TrustedSmsFilter.supportedPaymentMethodCodes()
                    )
                    reloadLocalState(isRefreshing = false)
                    _events.emit(PaymentMethodsEvent.ShowMessage("Payment methods synced"))
                }

                ServerConnectionStatus.AUTH_FAILED -> {
                    reloadLocalState(isRefreshing = false)
                    _events.emit(PaymentMethodsEvent.ShowMessage("Authentication failed — check your device credentials"))
                }

                // A result still marked CHECKING is treated like offline, so the stored policy
                // stays as it is.
                ServerConnectionStatus.OFFLINE,
                ServerConnectionStatus.CHECKING -> {
                    reloadLocalState(isRefreshing = false)
                    _events.emit(PaymentMethodsEvent.ShowMessage("Using last synced payment-method policy"))
                }
            }
        }
    }

    // Rebuilds the list from stored codes; keeps the current refreshing flag unless one is given.
    private fun reloadLocalState(isRefreshing: Boolean = _state.value.isRefreshing) {
        _state.update {
            PaymentMethodsState(
                allowedPaymentMethods = buildAllowedPaymentMethods(
                    allowedCodes = configStore.loadAllowedPaymentMethodCodes(),
                    enabledCodes = configStore.loadEnabledPaymentMethodCodes()
                ),
                isRefreshing = isRefreshing
            )
        }
    }

    companion object {
        /**
         * Rows follow the order of the supported list, and any code that is not supported gets no
         * row. For example, supported A,B,C with allowed B,C,X and enabled C gives the rows B off
         * and C on.
         */
        fun buildAllowedPaymentMethods(
            allowedCodes: Set<String>,
            enabledCodes: Set<String>
        ): List<PaymentMethodToggleState> {
            return TrustedSmsFilter.supportedPaymentMethods()
                .filter { definition -> allowedCodes.contains(definition.code) }
                .map { definition ->
                    PaymentMethodToggleState(
                        code = definition.code,
                        displayName = definition.displayName,
                        trustedSenders = definition.trustedSenders,
                        isEnabled = enabledCodes.contains(definition.code)
                    )
                }
        }
    }
}
