/*
 * Shows one switch for each payment method the current policy allows and sends switch changes and
 * refresh presses to the view model. onCreate inflates the binding, wires the toolbar and refresh
 * button, and then collects the view model's state and events while the activity is at least
 * STARTED. Every state it receives rebuilds the whole switch list in render, and every event shows
 * a toast. Each switch is tagged with its method code, and its listener reports changes to
 * setPaymentMethodEnabled under that same code.
 */
package com.ellebex.agent.ui

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.ellebex.agent.databinding.ActivityPaymentMethodsBinding
import com.google.android.material.switchmaterial.SwitchMaterial
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * The payment methods the gateway allows, one switch each; a switch decides whether that
 * method's SMS are queued.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class PaymentMethodsActivity : Hilt_PaymentMethodsActivity() {
    private val viewModel: PaymentMethodsViewModel by viewModels()
    private lateinit var binding: ActivityPaymentMethodsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaymentMethodsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.paymentMethodsToolbar.setNavigationOnClickListener { finish() }
        // Pressing refresh does not touch the views directly; the refresh's effect reaches the
        // screen only through the next state, which also disables this button while isRefreshing
        // is true.
        binding.paymentMethodsRefreshBtn.setOnClickListener { viewModel.refreshPolicy() }
        lifecycleScope.launch {
            // repeatOnLifecycle cancels both collectors when the activity drops below STARTED and
            // relaunches them when it returns. A stopped screen is therefore never rendered, and
            // the current state is drawn again on return.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.state.collect { render(it) } }
                launch {
                    viewModel.events.collect { event ->
                        when (event) {
                            is PaymentMethodsEvent.ShowMessage ->
                                Toast.makeText(this@PaymentMethodsActivity, event.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Rendering is a full rebuild, so the result depends only on the state passed in and not on
     * switches created by earlier calls.
     */
    private fun render(state: PaymentMethodsState) = with(binding) {
        val methods = state.allowedPaymentMethods
        paymentMethodsRefreshBtn.isEnabled = !state.isRefreshing
        paymentMethodsEmptyText.visibility = if (methods.isEmpty()) View.VISIBLE else View.GONE
        // Three methods with two enabled give "2 of 3 allowed payment methods enabled". An empty
        // list gives "0 of 0", shown next to the now visible empty text.
        paymentMethodsSummary.text =
            "${methods.count { it.isEnabled }} of ${methods.size} allowed payment methods enabled"
        // Without clearing the container, each new state would add a second set of switches under
        // the old ones, and the old ones would keep their listeners.
        paymentMethodsContainer.removeAllViews()
        methods.forEach { method ->
            paymentMethodsContainer.addView(SwitchMaterial(this@PaymentMethodsActivity).apply {
                text = "${method.displayName}\nSenders: ${method.trustedSenders.joinToString(", ")}"
                // The checked value is set before the listener is attached on the next lines, so
                // showing the stored value does not call setPaymentMethodEnabled back.
                isChecked = method.isEnabled
                tag = method.code
                setOnCheckedChangeListener { _, checked -> viewModel.setPaymentMethodEnabled(method.code, checked) }
            })
        }
    }
}
