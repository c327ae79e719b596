/*
 * Batch status reply, whose default makes an absent events field an empty list.
 */
package com.ellebex.agent.sync

import com.squareup.moshi.Json

data class SmsStatusBatchResponsePayload(
    @Json(name = "events") val events: List<SmsServerStatusPayload> = emptyList(),
)
