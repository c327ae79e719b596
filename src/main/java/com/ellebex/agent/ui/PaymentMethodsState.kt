/*
 * What the payment-methods screen draws: the allowed methods, and whether a refresh is running,
 * which disables its button.
 */
package com.ellebex.agent.ui

data class PaymentMethodsState(
    val allowedPaymentMethods: List<PaymentMethodToggleState> = emptyList(),
    val isRefreshing: Boolean = false
)
