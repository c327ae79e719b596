package com.ellebex.agent.sync

import android.util.Log

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.ellebex.agent.sms.TrustedSmsFilter
import com.ellebex.agent.storage.DeliveryStatus
import com.ellebex.agent.storage.OutboundSmsDao
import com.ellebex.agent.storage.OutboundSmsEvent
import com.ellebex.agent.storage.SecureConfigStore

import java.time.Instant
import java.util.UUID
import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class SmsQueueManager @Inject constructor(
    private val dao: OutboundSmsDao,
    private val workManager: WorkManager,
    private val configStore: SecureConfigStore,
    private val queueSyncer: SmsQueueSyncer
) {
    // IO dispatcher for background DB writes
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val enqueueMutex = Mutex()

    /**
     * Fire-and-forget: the EnqueueResult is discarded. The SupervisorJob keeps one failed launch
     * from cancelling others.
     */
    fun enqueue(sender: String, message: String, receivedAt: Instant, parsedPayment: TrustedSmsFilter.ParsedPaymentMatch) {
        scope.launch {
            enqueueInternal(sender, message, receivedAt, parsedPayment)
        }
    }

    /**
     * Suspends until the row is stored and returns the outcome.
     */
    suspend fun enqueueAndWait(sender: String, message: String, receivedAt: Instant, parsedPayment: TrustedSmsFilter.ParsedPaymentMatch): EnqueueResult =
        enqueueInternal(sender, message, receivedAt, parsedPayment)

    /**
     * Queues a qualified SMS for reliable delivery.
     * Rejects silently if a duplicate (parsed_trx_id) already exists.
     */
    internal suspend fun enqueueInternal(sender: String, message: String, receivedAt: Instant, parsedPayment: TrustedSmsFilter.ParsedPaymentMatch): EnqueueResult {
        // The lock makes the duplicate check and the insert one step, so two copies of an SMS
        // handled at the same time can't both be accepted.
        return enqueueMutex.withLock {
            // Check for duplicate by trxId before inserting
            val existing = dao.findByParsedTrxId(parsedPayment.trxId)
            if (existing != null) {
                Log.d(TAG, "Duplicate trxId=${parsedPayment.trxId} (localId=${existing.localId}) — silently dropped")
                // The repeat is still stored as an ignored row carrying the parsed fields, and is
                // awaited so it exists before the result returns.
                recordIgnoredAndWait(
                    sender, message, receivedAt,
                    DeliveryStatus.IGNORED_DUPLICATE_TRXID,
                    "duplicate_trx_id:${parsedPayment.trxId}",
                    parsedPayment
                )
                return EnqueueResult.DUPLICATE_TRXID
            }

            // Each accepted SMS gets a fresh random externalEventId, separate from the trxId dedupe
            // key.
            val event = OutboundSmsEvent(
                externalEventId = UUID.randomUUID().toString(),
                sender = sender,
                message = message,
                receivedAt = receivedAt.toString(),
                deliveryStatus = DeliveryStatus.ACCEPTED_FIRST_SEEN,
                parsedTrxId = parsedPayment.trxId,
                paymentMethodCode = parsedPayment.paymentMethodCode,
                paymentMethodName = parsedPayment.paymentMethodName,
                templateId = parsedPayment.templateId,
                parsedReference = parsedPayment.reference,
                parsedCustomerPhone = parsedPayment.customerPhone,
                parsedAmount = parsedPayment.amount,
                parsedSmsTimestamp = parsedPayment.smsTimestamp
            )

            val localId = dao.insert(event)
            // Insert reports -1 when no row was written. Here that is treated as an externalEventId
            // clash, so nothing is scheduled and the caller gets DUPLICATE_EXTERNAL_ID.
            if (localId == -1L) {
                Log.w(TAG, "Duplicate externalEventId skipped while queueing SMS")
                return EnqueueResult.DUPLICATE_EXTERNAL_ID
            }
            Log.i(TAG, "SMS queued localId=$localId method=${parsedPayment.paymentMethodCode} trxId=${parsedPayment.trxId}")
            if (configStore.getServerConnectionStatus() == ServerConnectionStatus.ONLINE) {
                // Forcing a fresh run stops the new row from waiting out an earlier run's backoff. The
                // direct sync below runs alongside it, so both may try the same pending rows.
                scheduleDelivery(replaceExisting = true)
                // Also attempt immediate sync, don't wait for WorkManager
                scope.launch { queueSyncer.syncPending() }
            } else {
                // Nothing is scheduled here, so the row waits until something else calls
                // scheduleDelivery or syncPending.
                Log.i(TAG, "Server is not online; SMS will remain queued until connection is restored")
            }
            EnqueueResult.QUEUED
        }
    }

    fun recordIgnored(
        sender: String,
        message: String,
        receivedAt: Instant,
        status: DeliveryStatus,
        detail: String
    ) {
        scope.launch {
            recordIgnoredAndWait(sender, message, receivedAt, status, detail)
        }
    }

    suspend fun recordIgnoredAndWait(
        sender: String,
        message: String,
        receivedAt: Instant,
        status: DeliveryStatus,
        detail: String,
        parsedPayment: TrustedSmsFilter.ParsedPaymentMatch? = null
    ) {
        // Payment columns stay null when no parsed match is given. The insert result is not
        // checked.
        dao.insert(
            OutboundSmsEvent(
                externalEventId = UUID.randomUUID().toString(),
                sender = sender,
                message = message,
                receivedAt = receivedAt.toString(),
                deliveryStatus = status,
                lastError = detail,
                parsedTrxId = parsedPayment?.trxId,
                paymentMethodCode = parsedPayment?.paymentMethodCode,
                paymentMethodName = parsedPayment?.paymentMethodName,
                templateId = parsedPayment?.templateId,
                parsedReference = parsedPayment?.reference,
                parsedCustomerPhone = parsedPayment?.customerPhone,
                parsedAmount = parsedPayment?.amount,
                parsedSmsTimestamp = parsedPayment?.smsTimestamp
            )
        )
        Log.i(TAG, "Ignored SMS recorded sender=$sender status=$status")
    }

    fun scheduleDelivery(replaceExisting: Boolean = false) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val deliveryRequest = OneTimeWorkRequest.Builder(SmsDeliveryWorker::class.java)
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10_000L, TimeUnit.MILLISECONDS)
            .addTag("sms_delivery")
            .build()

        // One delivery chain exists under this name. REPLACE cancels any pending or backed-off run
        // and starts a new one. KEEP leaves existing work untouched, so repeated plain calls don't
        // pile up workers.
        workManager.enqueueUniqueWork(
            "sms_delivery_unique",
            if (replaceExisting) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
            deliveryRequest
        )
    }

    enum class EnqueueResult {
        QUEUED,
        DUPLICATE_TRXID,
        DUPLICATE_EXTERNAL_ID
    }

    companion object {
        private const val TAG = "SmsQueueManager"
    }
}
