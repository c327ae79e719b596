/*
 * Request body asking about the listed SMS event IDs for one device.
 */
package com.ellebex.agent.sync

import com.squareup.moshi.Json

data class SmsStatusBatchPayload(
    @Json(name = "deviceId") val deviceId: String,
    @Json(name = "smsEventIds") val smsEventIds: List<String>,
)
