/*
 * Holds the server's JSON reply to one ingested SMS, with fields mapped by Moshi.
 */
package com.ellebex.agent.sync

import com.squareup.moshi.Json

data class SmsIngestionResponsePayload(
    @Json(name = "id")
    val id: String,
    @Json(name = "status")
    val status: String,
    @Json(name = "queued")
    val queued: Boolean,
    @Json(name = "duplicate")
    val duplicate: Boolean
)
