package com.ellebex.agent.sync

import androidx.work.ListenableWorker.Result
import com.ellebex.agent.R
import com.ellebex.agent.TestApp
import com.ellebex.agent.TestGateway
import com.ellebex.agent.sms.TrustedSmsFilter
import com.ellebex.agent.storage.DeliveryStatus
import com.ellebex.agent.storage.OutboundSmsDao
import com.ellebex.agent.ui.toEventVisuals
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeliveryTest {
    private val gateway = TestGateway()
    private lateinit var dao: OutboundSmsDao

    @Before
    fun setUp() {
        TestApp.initWorkManager()
        dao = TestApp.dao()
        TestApp.receiver().configStore.apply { saveConfig(gateway.config()); markAuthenticated() }
    }

    @After
    fun tearDown() = gateway.server.shutdown()

    private fun queue(trxId: String): Long = runBlocking {
        val text = TestApp.bkashPayment(trxId)
        TestApp.receiver().queueManager.enqueueAndWait("bKash", text, Instant.now(), TrustedSmsFilter.parseTrustedMessage("bKash", text)!!)
        dao.findByParsedTrxId(trxId)!!.localId
    }

    @Test
    fun queuedSmsIsDeliveredSignedAndMarkedDelivered() = runBlocking {
        val localId = queue("BKDELIVER1")

        assertEquals(Result.success(), TestApp.worker<SmsDeliveryWorker>().doWork())

        val row = dao.findById(localId)!!
        assertEquals(DeliveryStatus.DELIVERED, row.deliveryStatus)
        assertEquals("evt_1", row.serverEventId)
        assertEquals("RECEIVED", row.serverStatus)
        // The gateway answers 401 unless the HMAC over timestamp, nonce and body checks out.
        assertTrue(gateway.deliveredBodies.single().contains("\"parsedTxnId\":\"BKDELIVER1\""))
        assertTrue(gateway.deliveredBodies.single().contains("\"parsedAmount\":\"500.00\""))
        // Delivered and waiting for the server's match: shown as pending, not as a finished success.
        val visuals = row.toEventVisuals()
        assertEquals("Pending", visuals.chipLabel)
        assertEquals(R.color.event_pending_chip, visuals.chipColorRes)
    }

    @Test
    fun rejectedRowsFailAndOutagesStayQueuedForRetry() = runBlocking {
        val rejected = queue("BKREJECT01")
        gateway.forcedCode = 400
        assertEquals(Result.success(), TestApp.worker<SmsDeliveryWorker>().doWork())
        assertEquals(DeliveryStatus.FAILED, dao.findById(rejected)!!.deliveryStatus)
        assertEquals("Malformed payload: HTTP 400", dao.findById(rejected)!!.lastError)

        val waiting = queue("BKOUTAGE01")
        gateway.forcedCode = 503
        assertEquals(Result.retry(), TestApp.worker<SmsDeliveryWorker>().doWork())
        val row = dao.findById(waiting)!!
        assertEquals(DeliveryStatus.PENDING, row.deliveryStatus)
        assertEquals(1, row.retryCount)
        assertEquals("Server error: HTTP 503", row.lastError)
    }

    @Test
    fun apiClientClassifiesGatewayAnswers() {
        val client = TestApp.apiClient()
        val payload = SmsPayload("DEV1", "instance-1", "ext-1", "bKash", "text", "2026-12-17T10:00:00Z")

        assertEquals(DeliveryResult.Success("evt_1", "RECEIVED", queued = true, duplicate = false), client.deliver(gateway.config(), payload))
        assertEquals(401, (client.deliver(gateway.config(deviceKey = "wrong"), payload) as DeliveryResult.PermanentError).httpCode)
        val online = client.checkServerConnection(gateway.config())
        assertEquals(ServerConnectionStatus.ONLINE, online.status)
        assertEquals(setOf("BKASH_PAYMENT", "NAGAD_PAYMENT"), online.allowedPaymentMethodCodes)
        assertEquals(ServerConnectionStatus.AUTH_FAILED, client.checkServerConnection(gateway.config(deviceKey = "wrong")).status)

        gateway.forcedCode = 500
        assertTrue(client.deliver(gateway.config(), payload) is DeliveryResult.TransientError)
        assertEquals(ServerConnectionStatus.OFFLINE, client.checkServerConnection(gateway.config()).status)

        // A base URL with no scheme is a permanent error, not an exception.
        val noScheme = gateway.config().copy(baseUrl = gateway.url.removePrefix("http://"))
        assertEquals(-1, (client.deliver(noScheme, payload) as DeliveryResult.PermanentError).httpCode)
        assertEquals(-1, (client.fetchStatusBatch(noScheme, listOf("evt_1")) as StatusSyncResult.PermanentError).httpCode)
        assertEquals(-1, (client.validateConfig(noScheme) as DeviceValidationResult.PermanentError).httpCode)

        gateway.server.shutdown()
        assertTrue(client.deliver(gateway.config(), payload) is DeliveryResult.TransientError)
        assertEquals(ServerConnectionStatus.OFFLINE, client.checkServerConnection(gateway.config()).status)
    }
}
