/*
 * Holds one SMS event's server-side state, decoded by Moshi from the JSON field names given in the
 * annotations. A missing id, status or updatedAt makes decoding fail, while the optional fields
 * fall back to null.
 */
package com.ellebex.agent.sync

import com.squareup.moshi.Json

data class SmsServerStatusPayload(
    @Json(name = "id") val id: String,
    @Json(name = "status") val status: String,
    @Json(name = "deliveryStatus") val deliveryStatus: String? = null,
    @Json(name = "matchStatus") val matchStatus: String? = null,
    @Json(name = "failureReason") val failureReason: String? = null,
    @Json(name = "rejectionReason") val rejectionReason: String? = null,
    @Json(name = "paymentMethod") val paymentMethod: String? = null,
    @Json(name = "parsedReference") val parsedReference: String? = null,
    @Json(name = "parsedTxnId") val parsedTxnId: String? = null,
    @Json(name = "paymentIntentId") val paymentIntentId: String? = null,
    @Json(name = "updatedAt") val updatedAt: String,
)
