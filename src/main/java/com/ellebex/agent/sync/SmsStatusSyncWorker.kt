/*
 * Syncs server-side statuses of outbound SMS events into local storage as a Hilt-injected
 * WorkManager job. doWork needs stored device config, authentication and an online server state.
 * It then loads a batch of local events awaiting sync and fetches their statuses by server id.
 * Each returned status is written back through the DAO and, if it is notifiable and not yet
 * announced, passed to the notifier. The job retries while any matched event is still processing
 * or after a transient fetch error.
 */
package com.ellebex.agent.sync

import android.content.Context
import android.util.Log

import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.ellebex.agent.storage.OutboundSmsDao
import com.ellebex.agent.storage.SecureConfigStore

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

@HiltWorker
class SmsStatusSyncWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val dao: OutboundSmsDao,
    private val apiClient: SmsApiClient,
    private val configStore: SecureConfigStore,
    private val notifier: SmsStatusNotifier,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // A missing config ends with failure, so WorkManager does not retry, while the
        // authentication and online checks below end with success and leave a later run to try
        // again.
        val config = configStore.loadConfig()
            ?: return Result.failure().also {
                Log.w(TAG, "No device config; cannot sync server SMS statuses")
            }

        if (!configStore.isAuthenticated) {
            Log.w(TAG, "Device is not authenticated; skipping server SMS status sync")
            return Result.success()
        }

        if (configStore.getServerConnectionStatus() != ServerConnectionStatus.ONLINE) {
            Log.i(TAG, "Server is not online; skipping server SMS status sync")
            return Result.success()
        }

        val localEvents = dao.getEventsNeedingServerStatusSync(BATCH_SIZE)
        if (localEvents.isEmpty()) {
            Log.d(TAG, "No server SMS statuses need sync")
            return Result.success()
        }

        // Events without a server id are dropped from both the request and the lookup map, and if
        // two local events share an id, toMap keeps the later one.
        val ids = localEvents.mapNotNull { it.serverEventId }.distinct()
        val localByServerId = localEvents
            .mapNotNull { event -> event.serverEventId?.let { it to event } }
            .toMap()

        return when (val result = apiClient.fetchStatusBatch(config, ids)) {
            is StatusSyncResult.Success -> {
                var shouldPollAgain = false
                for (serverEvent in result.events) {
                    // Server entries whose id is not in this batch are ignored.
                    val localEvent = localByServerId[serverEvent.id] ?: continue
                    // The match status, when present, takes precedence over the raw status
                    val effectiveStatus = serverEvent.matchStatus ?: serverEvent.status
                    // Comparing against the last notified status means a status seen again on a
                    // later poll, such as the same match status twice, raises only one
                    // notification.
                    val shouldNotify = SmsServerStatus.shouldNotify(effectiveStatus) &&
                        localEvent.lastNotifiedServerStatus != effectiveStatus
                    dao.updateServerStatus(
                        serverEventId = serverEvent.id,
                        serverStatus = serverEvent.status,
                        serverDeliveryStatus = serverEvent.deliveryStatus,
                        serverMatchStatus = serverEvent.matchStatus,
                        failureReason = serverEvent.failureReason,
                        rejectionReason = serverEvent.rejectionReason,
                        paymentIntentId = serverEvent.paymentIntentId,
                        updatedAt = serverEvent.updatedAt,
                        parsedTxnId = serverEvent.parsedTxnId,
                        parsedReference = serverEvent.parsedReference,
                        lastNotifiedServerStatus = if (shouldNotify) effectiveStatus else null,
                    )
                    if (shouldNotify) {
                        // The copy carries the fresh server fields so the notifier sees the new
                        // state without re-reading the database, and parsed ids keep the local
                        // values when the server sends null.
                        val notificationEvent = localEvent.copy(
                            serverStatus = serverEvent.status,
                            serverDeliveryStatus = serverEvent.deliveryStatus,
                            serverMatchStatus = serverEvent.matchStatus,
                            serverFailureReason = serverEvent.failureReason,
                            serverRejectionReason = serverEvent.rejectionReason,
                            serverPaymentIntentId = serverEvent.paymentIntentId,
                            serverUpdatedAt = serverEvent.updatedAt,
                            parsedTrxId = serverEvent.parsedTxnId ?: localEvent.parsedTrxId,
                            parsedReference = serverEvent.parsedReference ?: localEvent.parsedReference,
                        )
                        notifier.notifyStatus(notificationEvent)
                    }
                    shouldPollAgain = shouldPollAgain || SmsServerStatus.isStillProcessing(effectiveStatus)
                }
                // For example, if any one returned event is still processing, the whole run ends
                // with retry rather than success.
                if (shouldPollAgain && result.events.isNotEmpty()) {
                    Result.retry()
                } else {
                    Result.success()
                }
            }
            is StatusSyncResult.TransientError -> {
                Log.w(TAG, "Transient server status sync failure: ${result.message}")
                Result.retry()
            }
            is StatusSyncResult.PermanentError -> {
                Log.e(TAG, "Permanent server status sync failure: ${result.message}")
                Result.failure()
            }
        }
    }

    companion object {
        private const val TAG = "SmsStatusSyncWorker"
        /**
         * Passed to the DAO query as the batch limit for each run.
         */
        private const val BATCH_SIZE = 50
        const val UNIQUE_WORK_NAME = "sms_status_sync_unique"
        const val TAG_STATUS_SYNC = "sms_status_sync"
    }
}
