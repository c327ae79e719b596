/*
 * One-off messages from the payment-methods view model, which the activity shows as short toasts.
 */
package com.ellebex.agent.ui

sealed class PaymentMethodsEvent {
    data class ShowMessage(val message: String) : PaymentMethodsEvent()
}
