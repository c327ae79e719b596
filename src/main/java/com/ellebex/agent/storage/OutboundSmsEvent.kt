/*
 * Holds one SMS record as an immutable value: the sender, message text and receive time, local
 * delivery bookkeeping, values parsed from the text and server-side status fields. Every parsed
 * and server field is nullable and stays null until filled in.
 */
package com.ellebex.agent.storage

/**
 * A new instance starts PENDING with zero retries and reads createdAtMs from the clock when it is
 * built. copy() keeps the existing createdAtMs, so status updates made through copy don't reset
 * it.
 */
data class OutboundSmsEvent(
    val localId: Long = 0,
    val externalEventId: String,
    val sender: String,
    val message: String,
    val receivedAt: String,
    val deliveryStatus: DeliveryStatus = DeliveryStatus.PENDING,
    val retryCount: Int = 0,
    val lastError: String? = null,
    val createdAtMs: Long = System.currentTimeMillis(),
    val parsedTrxId: String? = null,
    val paymentMethodCode: String? = null,
    val paymentMethodName: String? = null,
    val templateId: String? = null,
    val parsedReference: String? = null,
    val parsedCustomerPhone: String? = null,
    val parsedAmount: String? = null,
    val parsedSmsTimestamp: String? = null,
    val serverEventId: String? = null,
    val serverStatus: String? = null,
    val serverDeliveryStatus: String? = null,
    val serverMatchStatus: String? = null,
    val serverFailureReason: String? = null,
    val serverRejectionReason: String? = null,
    val serverPaymentIntentId: String? = null,
    val serverUpdatedAt: String? = null,
    val lastNotifiedServerStatus: String? = null
)
