package com.ellebex.agent.sync

import android.util.Log
import com.ellebex.agent.storage.DeliveryStatus
import com.ellebex.agent.storage.OutboundSmsDao
import com.ellebex.agent.storage.OutboundSmsEvent
import com.ellebex.agent.storage.SecureConfigStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Sends the queued rows to the gateway, oldest first, one run at a time (the queue manager, the
 * service and the delivery worker may all ask at once).
 */
@Singleton
class SmsQueueSyncer @Inject constructor(
    private val dao: OutboundSmsDao,
    private val apiClient: SmsApiClient,
    private val configStore: SecureConfigStore,
) {
    private val mutex = Mutex()

    suspend fun syncPending(): SyncResult = mutex.withLock {
        val config = configStore.loadConfig() ?: return@withLock SyncResult.SUCCESS
        for (event in dao.getPendingEvents()) {
            dao.updateStatus(event.localId, DeliveryStatus.IN_FLIGHT)
            val payload = event.toPayload(config.deviceId, config.clientInstanceId)
            when (val result = withContext(Dispatchers.IO) { apiClient.deliver(config, payload) }) {
                is DeliveryResult.Success ->
                    dao.markDeliveredWithServerStatus(event.localId, result.eventId, result.status)
                is DeliveryResult.PermanentError ->
                    dao.updateStatus(event.localId, DeliveryStatus.FAILED, result.message)
                is DeliveryResult.TransientError -> {
                    // The gateway is unreachable or failing: the rest would fare no better.
                    Log.w(TAG, "Delivery of localId=${event.localId} deferred: ${result.message}")
                    dao.updateStatus(event.localId, DeliveryStatus.PENDING, result.message, incrementRetry = 1)
                    return@withLock SyncResult.RETRY
                }
            }
        }
        SyncResult.SUCCESS
    }

    private fun OutboundSmsEvent.toPayload(deviceId: String, clientInstanceId: String) = SmsPayload(
        deviceId = deviceId,
        clientInstanceId = clientInstanceId,
        externalEventId = externalEventId,
        sender = sender,
        message = message,
        receivedAt = receivedAt,
        paymentMethod = paymentMethodCode,
        templateId = templateId,
        parsedTxnId = parsedTrxId,
        parsedAmount = parsedAmount,
        parsedReference = parsedReference,
        parsedCustomerPhone = parsedCustomerPhone,
        parsedSmsTimestamp = parsedSmsTimestamp,
    )

    enum class SyncResult { SUCCESS, RETRY }

    companion object {
        private const val TAG = "SmsQueueSyncer"
    }
}
