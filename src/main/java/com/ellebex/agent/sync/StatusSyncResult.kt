/*
 * Outcomes of a status batch fetch: the returned events, or an error message whose HTTP code only
 * transient errors may omit.
 */
package com.ellebex.agent.sync

// --- Sync result model ---
sealed class StatusSyncResult {
    data class Success(val events: List<SmsServerStatusPayload>) : StatusSyncResult()
    data class TransientError(val message: String, val httpCode: Int? = null) : StatusSyncResult()
    data class PermanentError(val message: String, val httpCode: Int) : StatusSyncResult()
}
