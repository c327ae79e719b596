package com.ellebex.agent.sync

/**
 * Outcome of a health + validation check. allowedPaymentMethodCodes is filled only when ONLINE.
 */
data class ServerConnectionResult(
    val status: ServerConnectionStatus,
    val message: String? = null,
    val httpCode: Int? = null,
    val allowedPaymentMethodCodes: Set<String> = emptySet(),
)
