package com.ellebex.agent.sync

sealed class DeliveryResult {
    data class Success(
        val eventId: String,
        val status: String,
        val queued: Boolean,
        val duplicate: Boolean,
    ) : DeliveryResult()
    /**
     * Only transient errors may lack an HTTP code.
     */
    data class TransientError(val message: String, val httpCode: Int? = null) : DeliveryResult()
    data class PermanentError(val message: String, val httpCode: Int) : DeliveryResult()
}
