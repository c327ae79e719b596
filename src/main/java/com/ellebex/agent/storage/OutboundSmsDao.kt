/*
 * Stores outbound SMS records in the outbound_sms_events table and moves each one through a local
 * delivery status of PENDING, IN_FLIGHT, DELIVERED or FAILED, alongside a separate status reported
 * by the server. Rows are inserted, read in batches while PENDING, and then moved on by
 * updateStatus, markDelivered or resetToPending. Server results are written onto the matching rows
 * by updateServerStatus. getEventsNeedingServerStatusSync then selects the rows whose server
 * status still needs to be acted on. The Flow queries feed live counts and lists, and
 * pruneDelivered removes old DELIVERED rows.
 */
package com.ellebex.agent.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Room generates the implementation, so every status literal in these queries must match how
 * DeliveryStatus values are stored in delivery_status.
 */
@Dao
interface OutboundSmsDao {
    /**
     * Returns the oldest PENDING rows first; IN_FLIGHT rows are left out until
     * resetInFlightToPending runs.
     */
    @Query("SELECT * FROM outbound_sms_events WHERE delivery_status = 'PENDING' ORDER BY timestamp_ms ASC LIMIT :limit")
    suspend fun getPendingEvents(limit: Int = 50): List<OutboundSmsEvent>

    /**
     * Returns null when no row has this local_id.
     */
    @Query("SELECT * FROM outbound_sms_events WHERE local_id = :localId")
    suspend fun findById(localId: Long): OutboundSmsEvent?

    @Query("SELECT * FROM outbound_sms_events WHERE parsed_trx_id = :trxId AND payment_token IS NULL LIMIT 1")
    suspend fun findByParsedTrxId(trxId: String): OutboundSmsEvent?

    @Insert
    suspend fun insert(event: OutboundSmsEvent): Long

    // Sets the delivery timestamp only when the new status is DELIVERED
    @Query("UPDATE outbound_sms_events SET delivery_status = :status, last_error = :error, retry_count = retry_count + :incrementRetry, delivered_at_ms = CASE WHEN :status = 'DELIVERED' THEN strftime('%s','now') * 1000 ELSE delivered_at_ms END WHERE local_id = :localId")
    suspend fun updateStatus(localId: Long, status: DeliveryStatus, error: String? = null, incrementRetry: Int = 0)

    // Reset events that were in-flight (IN_FLIGHT) back to pending
    @Query("UPDATE outbound_sms_events SET delivery_status = 'PENDING' WHERE delivery_status = 'IN_FLIGHT'")
    suspend fun resetInFlightToPending()

    // Mark as delivered and record delivery timestamp
    @Query("UPDATE outbound_sms_events SET delivery_status = 'DELIVERED', delivered_at_ms = strftime('%s','now') * 1000, last_error = NULL WHERE local_id = :localId")
    suspend fun markDelivered(localId: Long)

    // Reset a single event back to pending for retry
    @Query("UPDATE outbound_sms_events SET delivery_status = 'PENDING', last_error = NULL WHERE local_id = :localId")
    suspend fun resetToPending(localId: Long)

    /**
     * Counts only PENDING rows, and Room re-emits whenever the table changes.
     */
    @Query("SELECT COUNT(*) FROM outbound_sms_events WHERE delivery_status = 'PENDING'")
    fun observeQueuedCount(): Flow<Int>

    /**
     * One-shot read of the same count that observeQueuedCount streams.
     */
    @Query("SELECT COUNT(*) FROM outbound_sms_events WHERE delivery_status = 'PENDING'")
    suspend fun getQueuedCount(): Int

    /**
     * Re-emits on any change to the table, even when the FAILED count itself stays the same.
     */
    @Query("SELECT COUNT(*) FROM outbound_sms_events WHERE delivery_status = 'FAILED'")
    fun observeFailedCount(): Flow<Int>

    /**
     * One-shot read of the same count that observeFailedCount streams.
     */
    @Query("SELECT COUNT(*) FROM outbound_sms_events WHERE delivery_status = 'FAILED'")
    suspend fun getFailedCount(): Int

    /**
     * On an empty table, total is 0 but SQLite returns NULL for the three SUM columns. deliveredCount
     * skips delivered rows whose delivered_at_ms is NULL or earlier than sinceMs.
     */
    @Query("""
        SELECT COUNT(*) AS total,
               SUM(CASE WHEN delivery_status = 'PENDING' THEN 1 ELSE 0 END) AS queuedCount,
               SUM(CASE WHEN delivery_status = 'FAILED' THEN 1 ELSE 0 END) AS failedCount,
               SUM(CASE WHEN delivery_status = 'DELIVERED' AND delivered_at_ms >= :sinceMs THEN 1 ELSE 0 END) AS deliveredCount
        FROM outbound_sms_events
    """)
    /**
     * Delivery times are written as whole seconds times 1000, so the sinceMs cut-off works at
     * second precision. A row delivered at 12.7 s is stored as 12000 and is left out when sinceMs
     * is 12500.
     */
    fun observeDashboardStats(sinceMs: Long): Flow<DashboardStatsRow>

    /**
     * Includes rows of every delivery status, newest timestamp_ms first, with at most limit rows.
     */
    @Query("""
        SELECT * FROM outbound_sms_events
        ORDER BY timestamp_ms DESC
        LIMIT :limit
    """)
    fun observeLatestEvents(limit: Int): Flow<List<OutboundSmsEvent>>

    /**
     * A filterMode other than the four listed matches no rows. searchQuery is used as a raw LIKE
     * pattern, so the caller must add wildcards such as "%abc%". An empty string turns the search
     * off. Null text columns are compared as '', so they match only patterns that also match an
     * empty string.
     */
    @Query("""
        SELECT * FROM outbound_sms_events
        WHERE (
            :filterMode = 'all' OR
            (:filterMode = 'pending' AND delivery_status = 'PENDING') OR
            (:filterMode = 'failed' AND delivery_status = 'FAILED') OR
            (:filterMode = 'sending' AND delivery_status = 'IN_FLIGHT')
        )
        AND (
            :searchQuery = '' OR
            sender_address_raw LIKE :searchQuery OR
            body LIKE :searchQuery OR
            COALESCE(parsed_contact, '') LIKE :searchQuery OR
            COALESCE(parsed_invoice, '') LIKE :searchQuery OR
            COALESCE(parsed_trx_id, '') LIKE :searchQuery OR
            COALESCE(local_correlation_id, '') LIKE :searchQuery OR
            COALESCE(payment_token, '') LIKE :searchQuery OR
            COALESCE(payment_intent_id, '') LIKE :searchQuery OR
            COALESCE(server_status, '') LIKE :searchQuery OR
            CAST(local_id AS TEXT) LIKE :searchQuery
        )
        ORDER BY timestamp_ms DESC
        LIMIT :limit
    """)
    /**
     * Without an explicit limit, at most 100 rows are emitted per change.
     */
    fun observeRecentEvents(filterMode: String, searchQuery: String, limit: Int = 100): Flow<List<OutboundSmsEvent>>

    /**
     * Counts every row, whatever its status.
     */
    @Query("SELECT COUNT(*) FROM outbound_sms_events")
    fun observeTotalEventCount(): Flow<Int>

    /**
     * Matches on either payment_token or server_event_id, so one call can update several rows.
     * Only the parsed transaction id and invoice keep their old values when null is passed. Every
     * other column is overwritten, nulls included.
     */
    @Query("""
        UPDATE outbound_sms_events SET
            server_event_id = :serverEventId,
            server_status = :serverStatus,
            server_delivery_status = :serverDeliveryStatus,
            server_match_status = :serverMatchStatus,
            server_failure_reason = :failureReason,
            rejection_reason = :rejectionReason,
            payment_intent_id = :paymentIntentId,
            outbound_server_updated_at = :updatedAt,
            parsed_trx_id = COALESCE(:parsedTxnId, parsed_trx_id),
            parsed_invoice = COALESCE(:parsedReference, parsed_invoice),
            last_notified_server_status = :lastNotifiedServerStatus
        WHERE payment_token = :serverEventId OR server_event_id = :serverEventId
    """)
    /**
     * If no row matches serverEventId, nothing changes and no error is raised.
     */
    suspend fun updateServerStatus(
        serverEventId: String,
        serverStatus: String,
        serverDeliveryStatus: String?,
        serverMatchStatus: String?,
        failureReason: String?,
        rejectionReason: String?,
        paymentIntentId: String?,
        updatedAt: String,
        parsedTxnId: String?,
        parsedReference: String?,
        lastNotifiedServerStatus: String?,
    )

    /**
     * Unlike markDelivered, this leaves last_error and retry_count as they were. It also records
     * the server identifiers in the same statement.
     */
    @Query("""
        UPDATE outbound_sms_events SET
            delivery_status = 'DELIVERED',
            delivered_at_ms = strftime('%s','now') * 1000,
            server_event_id = :serverEventId,
            server_status = :serverStatus
        WHERE local_id = :localId
    """)
    suspend fun markDeliveredWithServerStatus(localId: Long, serverEventId: String, serverStatus: String)

    /**
     * A row qualifies when it has a non-empty server_status that was never notified or differs
     * from the last notified one. Rows whose server_status is in the listed set come back on every
     * call, even after notification. There is no ORDER BY, so which rows fill the limit is not
     * fixed.
     */
    @Query("""SELECT * FROM outbound_sms_events
              WHERE server_status IS NOT NULL AND server_status != ''
              AND (last_notified_server_status IS NULL
                   OR server_status != last_notified_server_status OR server_status IN (
                       'sms_request_failed',
                       'sms_request_acknowledged',
                       'sms_request_duplicate_ignored',
                       'sms_request_sent',
                       'sms_request_matched',
                       'wrong_sms',
                       'payment_confirmed',
                       'unmatched_payment',
                       'ambiguous_payment',
                       'parser_needs_review',
                       'action_required',
                       'expired',
                       'expired_not_paid',
                       'delayed_request_ignored')
              )
              LIMIT :limit""")
    /**
     * At most 50 rows per call unless another limit is given.
     */
    suspend fun getEventsNeedingServerStatusSync(limit: Int = 50): List<OutboundSmsEvent>

    /**
     * The age check uses the original timestamp_ms, not delivered_at_ms, and is strictly
     * less-than. A row at exactly beforeMs is kept. Rows in any other status are never deleted
     * here.
     */
    @Query("DELETE FROM outbound_sms_events WHERE delivery_status = 'DELIVERED' AND timestamp_ms < :beforeMs")
    suspend fun pruneDelivered(beforeMs: Long)
}
