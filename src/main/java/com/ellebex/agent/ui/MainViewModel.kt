/*
 * Backs the setup and status screens with two state flows and a one-shot event stream. Setup
 * fields are edited in memory and saved only after the server accepts them. Status state is merged
 * from several concurrent collectors: connection status from the config store, stats and event
 * rows from the DAO, and the paging limit. The stats window and the visible row count are private
 * state flows that, when changed, restart the matching DAO queries. Because each collector updates
 * only its own fields through update, their results combine instead of overwriting one another.
 */
package com.ellebex.agent.ui

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ellebex.agent.sms.TrustedSmsFilter
import com.ellebex.agent.storage.DashboardStatsRow
import com.ellebex.agent.storage.DeviceConfig
import com.ellebex.agent.storage.OutboundSmsDao
import com.ellebex.agent.storage.SecureConfigStore
import com.ellebex.agent.sync.ConnectionStatusNotifier
import com.ellebex.agent.sync.MonitoringController
import com.ellebex.agent.sync.ServerConnectionStatus
import com.ellebex.agent.sync.SmsApiClient
import com.ellebex.agent.sync.SmsQueueManager
import com.ellebex.agent.sync.SmsStatusSyncScheduler
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update

@HiltViewModel
class MainViewModel @Inject constructor(
    private val configStore: SecureConfigStore,
    private val dao: OutboundSmsDao,
    private val apiClient: SmsApiClient,
    private val queueManager: SmsQueueManager,
    private val statusSyncScheduler: SmsStatusSyncScheduler,
    private val connectionStatusNotifier: ConnectionStatusNotifier,
    private val monitoringController: MonitoringController
) : ViewModel() {

    /**
     * Form values plus isSaving, isEditing, isConfigured and the last status message. The init
     * block fills it only when a saved config exists and the store reports authenticated.
     */
    private val _setupState = MutableStateFlow(SetupState())
    val setupState: StateFlow<SetupState> = _setupState.asStateFlow()
    /**
     * Written by five collectors and several commands; every write goes through update with copy,
     * so fields owned by other writers survive.
     */
    private val _statusState = MutableStateFlow(StatusState())
    val statusState: StateFlow<StatusState> = _statusState.asStateFlow()

    /**
     * Created with no replay and no buffer, so an event emitted while nothing collects is dropped
     * rather than delivered later.
     */
    private val _events = MutableSharedFlow<UiEvent>()
    val events: SharedFlow<UiEvent> = _events.asSharedFlow()

    /**
     * Changing this restarts the stats query in observeDashboardStats through transformLatest.
     */
    private val selectedStatsWindow = MutableStateFlow(StatsWindow.TODAY)
    /**
     * Row limit for the event list; observeRecentEvents and observeEventCount both collect it.
     */
    private val visibleEventCount = MutableStateFlow(INITIAL_EVENT_COUNT)
    /**
     * Creates the view model and starts observing persisted app state.
     */
    init {
        // Saved values are copied in before the collectors start, so the first emissions are
        // merged onto an already filled status state.
        loadInitialState()
        observeConnectionStatus()
        observeDashboardStats()
        observeRecentEvents()
        observeEventCount()
    }

    /**
     * Observes connection status changes published by the config store.
     */
    private fun observeConnectionStatus() {
        viewModelScope.launch {
            // Each emitted status also re-reads the sync timestamps and monitoring flag from the
            // store, so those fields refresh whenever the status changes.
            configStore.observeServerConnectionStatus().collect { status ->
                _statusState.update { it.copy(
                    lastSyncMs = configStore.getLastSyncMs(),
                    lastSuccessMs = configStore.getLastSuccessMs(),
                    connectionStatus = status,
                    isMonitoringEnabled = configStore.isMonitoringEnabled
                ) }
            }
        }
    }

    /**
     * Populates UI state from saved backend credentials and server authentication success.
     */
    private fun loadInitialState() {
        // With no saved config, or a config that is not authenticated, both states stay at their
        // defaults and isConfigured remains false.
        configStore.loadConfig()?.let { config ->
            if (configStore.isAuthenticated) {
                _setupState.update {
                    it.copy(
                        baseUrl = config.baseUrl,
                        deviceId = config.deviceId,
                        deviceKey = config.deviceKey,
                        signingSecret = config.signingSecret,
                        isConfigured = true
                    )
                }
                updateStatusState(config)
                // Restarts monitoring only when the store says it was enabled; an authenticated
                // device with monitoring off stays off.
                monitoringController.ensureMonitoringIfEnabled()
            }
        }
    }

    /**
     * Observes aggregate delivery stats for the selected window and the total event count.
     */
    private fun observeDashboardStats() {
        viewModelScope.launch {
            // transformLatest cancels the query for the old window when a new one is chosen, so
            // rows from a stale window never arrive after newer ones.
            selectedStatsWindow.transformLatest { window ->
                emitAll(dao.observeDashboardStats(windowStartMs(window)))
            }.collect { stats ->
                _statusState.update {
                    // selectedStatsWindow is read at collection time, not taken from the window
                    // that produced these stats.
                    it.copy(
                        deliveredCount = stats.deliveredCount,
                        queuedCount = stats.queuedCount,
                        failedCount = stats.failedCount,
                        successRate = calculateSuccessRate(stats),
                        selectedStatsWindow = selectedStatsWindow.value
                    )
                }
            }
        }

        viewModelScope.launch {
            // The total has its own query, independent of both the window and the limit, so
            // hasMoreEvents compares the limit against every stored event.
            dao.observeTotalEventCount().collect { total ->
                _statusState.update {
                    it.copy(
                        totalEventCount = total,
                        hasMoreEvents = total > visibleEventCount.value
                    )
                }
            }
        }
    }

    /**
     * Observes only the latest events up to the visible count.
     */
    private fun observeRecentEvents() {
        viewModelScope.launch {
            // Raising the limit restarts the query with the larger limit and cancels the previous
            // one; rows come back as one full list, not appended pages.
            visibleEventCount.transformLatest { limit ->
                emitAll(dao.observeLatestEvents(limit))
            }.collect { events ->
                _statusState.update {
                    // hasMoreEvents is recomputed here from the total already in state, which may
                    // still be the previous value until the total query emits.
                    it.copy(
                        recentEvents = events,
                        visibleEventCount = visibleEventCount.value,
                        hasMoreEvents = it.totalEventCount > visibleEventCount.value
                    )
                }
            }
        }
    }

    /**
     * Refreshes the pagination flag when the number of loaded rows changes.
     */
    private fun observeEventCount() {
        viewModelScope.launch {
            // Updates the limit and hasMoreEvents as soon as the count changes, before the
            // restarted row query returns its larger list.
            visibleEventCount.collect { visible ->
                _statusState.update {
                    it.copy(
                        visibleEventCount = visible,
                        hasMoreEvents = it.totalEventCount > visible
                    )
                }
            }
        }
    }

    /**
     * Copies non-sensitive runtime values into the status UI model.
     */
    private fun updateStatusState(config: DeviceConfig) {
        // Only the shortened URL and masked key are shown. The signing secret is never copied into
        // status state.
        _statusState.update {
            it.copy(
                deviceId = config.deviceId,
                baseUrl = config.baseUrl,
                shortBaseUrl = shortenUrl(config.baseUrl),
                maskedDeviceKey = maskApiKey(config.deviceKey),
                lastSyncMs     = configStore.getLastSyncMs(),
                lastSuccessMs  = configStore.getLastSuccessMs(),
                connectionStatus = configStore.getServerConnectionStatus(),
                isMonitoringEnabled = configStore.isMonitoringEnabled
            )
        }
    }

    fun onBaseUrlChanged(value: String) = _setupState.update { it.copy(baseUrl = value) }

    fun onDeviceIdChanged(value: String) = _setupState.update { it.copy(deviceId = value) }

    fun onDeviceKeyChanged(value: String) = _setupState.update { it.copy(deviceKey = value) }

    fun onSigningSecretChanged(value: String) = _setupState.update { it.copy(signingSecret = value) }

    /**
     * Validates the entered credentials against the server and persists them only on success.
     */
    fun saveAndValidate() {
        val currentSetup = _setupState.value
        // Values are checked before trimming. A field that holds only spaces is blank and is
        // rejected here, so every field is non-empty after trimming.
        if (currentSetup.baseUrl.isBlank() || currentSetup.deviceId.isBlank() ||
            currentSetup.deviceKey.isBlank() || currentSetup.signingSecret.isBlank()) {
            viewModelScope.launch { _events.emit(UiEvent.ShowMessage("All fields are required")) }
            return
        }

        // Every field is trimmed of surrounding whitespace, and trailing slashes are stripped from
        // the URL.
        val config = DeviceConfig(
            baseUrl        = currentSetup.baseUrl.trim().trimEnd('/'),
            deviceId       = currentSetup.deviceId.trim(),
            deviceKey      = currentSetup.deviceKey.trim(),
            signingSecret  = currentSetup.signingSecret.trim(),
            clientInstanceId = configStore.getOrCreateClientInstanceId()
        )

        viewModelScope.launch {
            // Clearing the old message means a result from an earlier attempt is not shown while
            // the request is in flight.
            _setupState.update { it.copy(isSaving = true, statusMessage = null) }
            try {
                // The attempt is recorded before the network call, so the store shows an attempt
                // even when the check fails or throws.
                configStore.recordSyncAttempt()

                // The blocking check runs on the IO dispatcher; the results below are handled back
                // on the view model scope.
                val validation = withContext(Dispatchers.IO) { apiClient.checkServerConnection(config) }
                when (validation.status) {
                    ServerConnectionStatus.ONLINE -> {
                        // Only this branch writes to the store. A failed or offline check leaves
                        // any previously saved config and authentication untouched.
                        configStore.saveConfig(config)
                        // Payment codes allowed by the server are stored together with the codes
                        // the SMS filter supports.
                        configStore.syncPaymentMethodPolicy(
                            allowedPaymentMethodCodes = validation.allowedPaymentMethodCodes,
                            supportedPaymentMethodCodes = TrustedSmsFilter.supportedPaymentMethodCodes()
                        )
                        configStore.markAuthenticated()
                        configStore.saveServerConnectionStatus(ServerConnectionStatus.ONLINE)
                        configStore.recordSyncSuccess()
                        monitoringController.startMonitoring()
                        // replaceExisting starts a fresh delivery run now that credentials are
                        // confirmed.
                        queueManager.scheduleDelivery(replaceExisting = true)
                        _setupState.update {
                            it.copy(
                                isSaving = false,
                                isConfigured = true,
                                isEditing = false,
                                statusMessage = "Connected successfully"
                            )
                        }
                        updateStatusState(config)
                        // Navigation comes last, after both states reflect the new config.
                        _events.emit(UiEvent.NavigateToStatus)
                    }
                    // The store's connection status is not written in this branch or the offline
                    // one, so status state keeps whatever the store last reported.
                    ServerConnectionStatus.AUTH_FAILED -> {
                        _setupState.update {
                            it.copy(
                                isSaving = false,
                                statusMessage = "Authentication failed — check your device key or signing secret (HTTP ${validation.httpCode ?: "unknown"})"
                            )
                        }
                    }
                    // The when has no else, so it must list every value of ServerConnectionStatus.
                    ServerConnectionStatus.OFFLINE,
                    ServerConnectionStatus.CHECKING -> {
                        _setupState.update {
                            it.copy(
                                isSaving = false,
                                statusMessage = if (validation.status == ServerConnectionStatus.OFFLINE) {
                                    "Server unreachable — check the backend URL and try again"
                                } else {
                                    "Still checking server connection — please try again"
                                }
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception still resets isSaving, so the form does not stay stuck in the
                // saving state.
                Log.e("MainViewModel", "saveAndValidate crashed: ${e.message}", e)
                _setupState.update {
                    it.copy(
                        isSaving = false,
                        statusMessage = "Unexpected error — please try again"
                    )
                }
            }
        }
    }

    /**
     * Stops monitoring and clears the current backend configuration from the device.
     */
    fun logout() {
        // Monitoring is stopped before the config is cleared.
        monitoringController.stopMonitoring()
        configStore.clearConfig()
        _setupState.value = SetupState()
        // The window and page size go back to their defaults with the state. Counts and rows stay:
        // the events remain stored, and the observers emit again only when a query changes.
        selectedStatsWindow.value = StatsWindow.TODAY
        visibleEventCount.value = INITIAL_EVENT_COUNT
        _statusState.update {
            // Device, URL, key, timestamps, connection and monitoring fields go back to
            // StatusState defaults. Only the delivery counts, rate and event rows are carried
            // over.
            StatusState(deliveredCount = it.deliveredCount, queuedCount = it.queuedCount, failedCount = it.failedCount,
                successRate = it.successRate, recentEvents = it.recentEvents, totalEventCount = it.totalEventCount,
                hasMoreEvents = it.hasMoreEvents)
        }
        viewModelScope.launch { _events.emit(UiEvent.NavigateToStatus) }
    }

    /**
     * Manually schedules queued outbound deliveries to retry immediately.
     */
    fun retryDelivery() {
        // The check uses the status cached in UI state; no new server probe is made.
        if (_statusState.value.connectionStatus != ServerConnectionStatus.ONLINE) {
            viewModelScope.launch {
                _events.emit(UiEvent.ShowMessage("Server is offline or unauthenticated; queued SMS will sync when connection is restored"))
            }
            return
        }
        queueManager.scheduleDelivery(replaceExisting = true)
        // The timestamp is set only in UI state, not in the store, so the next status emission
        // replaces it with the stored value.
        _statusState.update { it.copy(lastSyncMs = System.currentTimeMillis()) }
        viewModelScope.launch { _events.emit(UiEvent.ShowMessage("Delivery retry scheduled")) }
    }

    /**
     * Starts SMS monitoring when the device has been authenticated.
     */
    fun startMonitoring() {
        if (!configStore.isAuthenticated) {
            viewModelScope.launch { _events.emit(UiEvent.ShowMessage("Save and validate device credentials before starting monitoring")) }
            return
        }
        monitoringController.startMonitoring()
        // Reloading refreshes the monitoring flag and stored timestamps; with no saved config the
        // status state is left unchanged.
        configStore.loadConfig()?.let { updateStatusState(it) }
        viewModelScope.launch { _events.emit(UiEvent.ShowMessage("Monitoring started")) }
    }

    /**
     * Stops SMS monitoring.
     */
    fun stopMonitoring() {
        monitoringController.stopMonitoring()
        configStore.loadConfig()?.let { updateStatusState(it) }
        viewModelScope.launch { _events.emit(UiEvent.ShowMessage("Monitoring stopped")) }
    }

    /**
     * Updates the selected stats window.
     */
    fun onStatsWindowChanged(window: StatsWindow) {
        selectedStatsWindow.value = window
        // Also written into state at once, so the selection is shown before the restarted query
        // emits new stats.
        _statusState.update { it.copy(selectedStatsWindow = window) }
    }

    /**
     * Increases the visible event list size for lazy pagination.
     */
    fun loadMoreEvents() {
        // 25 rows at first, then 50, 75 and so on. The count shrinks only on logout or when the view
        // model is recreated.
        visibleEventCount.value += EVENT_PAGE_SIZE
    }

    /**
     * Opens setup editing without discarding existing authentication.
     */
    fun editConfig() {
        _setupState.update { it.copy(isEditing = true, statusMessage = null) }
        // isEditing lets the setup screen open without clearing isConfigured or the stored
        // credentials.
        viewModelScope.launch { _events.emit(UiEvent.NavigateToSetup) }
    }

    fun cancelEdit() {
        // Typed but unsaved field values stay in setup state; only the editing flag and message
        // are reset.
        _setupState.update { it.copy(isEditing = false, statusMessage = null) }
        viewModelScope.launch { _events.emit(UiEvent.NavigateToStatus) }
    }

    /**
     * Reloads persisted values and service state from local storage only; it never probes the server.
     */
    fun refreshStatus() {
        // Returns silently, with no message, when nothing is saved.
        val config = configStore.loadConfig() ?: return
        updateStatusState(config)
        monitoringController.ensureMonitoringIfEnabled()
        viewModelScope.launch { _events.emit(UiEvent.ShowMessage("Latest saved server status loaded")) }
    }

    fun ensureMonitoringInBackground() {
        // Both checks must pass: isConfigured is in memory and reset by logout, while
        // isAuthenticated comes from the store.
        if (!setupState.value.isConfigured || !configStore.isAuthenticated) return
        monitoringController.ensureMonitoringIfEnabled()
    }

    /**
     * Share of delivered among delivered and failed messages; 100 when there were no attempts.
     */
    private fun calculateSuccessRate(stats: DashboardStatsRow): Int {
        // Queued messages are not counted. For example, 7 delivered and 2 failed gives 700 / 9 =
        // 77.7, truncated to 77.
        val totalSentOrFailed = stats.deliveredCount + stats.failedCount
        if (totalSentOrFailed == 0) return 100
        return ((stats.deliveredCount * 100f) / totalSentOrFailed).toInt()
    }

    /**
     * Start of the given window at local midnight, or 0 for all time.
     */
    private fun windowStartMs(window: StatsWindow): Long {
        // A start of 0 means the stats query includes every stored row.
        if (window == StatsWindow.ALL_TIME) return 0L

        // Uses the default time zone and locale. The time is set to midnight before the day is
        // changed.
        return Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            when (window) {
                StatsWindow.TODAY -> Unit
                // Moves to the locale's first day of the same week. For example, on a Wednesday
                // with Monday as the first day, this gives Monday at 00:00.
                StatsWindow.THIS_WEEK -> set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
                StatsWindow.THIS_MONTH -> set(Calendar.DAY_OF_MONTH, 1)
                // Cannot be reached because of the early return, but the when needs it to be
                // exhaustive.
                StatsWindow.ALL_TIME -> Unit
            }
        }.timeInMillis
    }

    companion object {
        /**
         * The list starts with 25 rows and grows by 25 with each loadMoreEvents call.
         */
        private const val INITIAL_EVENT_COUNT = 25
        private const val EVENT_PAGE_SIZE = 25
    }
}
