/*
 * Holds one payment method's code, label, trusted senders and on/off state.
 */
package com.ellebex.agent.ui

data class PaymentMethodToggleState(
    val code: String,
    val displayName: String,
    val trustedSenders: Set<String>,
    val isEnabled: Boolean
)
