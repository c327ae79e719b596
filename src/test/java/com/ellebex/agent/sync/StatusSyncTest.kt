package com.ellebex.agent.sync

import android.Manifest
import android.app.NotificationManager
import androidx.work.ListenableWorker.Result
import com.ellebex.agent.TestApp
import com.ellebex.agent.TestGateway
import com.ellebex.agent.storage.DeliveryStatus
import com.ellebex.agent.storage.OutboundSmsDao
import com.ellebex.agent.storage.OutboundSmsEvent
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatusSyncTest {
    private val gateway = TestGateway()
    private lateinit var dao: OutboundSmsDao
    private val notifications get() = shadowOf(TestApp.app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        TestApp.initWorkManager()
        shadowOf(TestApp.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        dao = TestApp.dao()
        TestApp.receiver().configStore.apply {
            saveConfig(gateway.config()); markAuthenticated(); saveServerConnectionStatus(ServerConnectionStatus.ONLINE)
        }
    }

    @After
    fun tearDown() = gateway.server.shutdown()

    private fun deliveredRow(serverId: String): Long = runBlocking {
        val id = dao.insert(OutboundSmsEvent(externalEventId = serverId, sender = "bKash", message = "m",
            receivedAt = "2026-12-17T10:00:00Z", deliveryStatus = DeliveryStatus.PENDING, parsedTrxId = "TRX-$serverId"))
        dao.markDeliveredWithServerStatus(id, serverId, "RECEIVED")
        id
    }

    private fun status(id: String, status: String, matchStatus: String?, extra: String = "") =
        """{"id":"$id","status":"$status","matchStatus":${matchStatus?.let { "\"$it\"" }},"updatedAt":"2026-12-17T10:05:00Z"$extra}"""

    @Test
    fun serverStatusIsStoredAndAFinalOneNotifiesOnce() = runBlocking {
        val localId = deliveredRow("evt_1")
        gateway.statusEvents += status("evt_1", "MATCHED", "MATCHED", ""","paymentIntentId":"pi_1"""")

        assertEquals(Result.success(), TestApp.worker<SmsStatusSyncWorker>().doWork())

        val row = dao.findById(localId)!!
        assertEquals("MATCHED", row.serverStatus)
        assertEquals("MATCHED", row.serverMatchStatus)
        assertEquals("pi_1", row.serverPaymentIntentId)
        assertEquals("MATCHED", row.lastNotifiedServerStatus)
        assertEquals("Payment matched", notifications.single().extras.getString("android.title"))
        // A final status leaves the sync list, so the next run has nothing to fetch or notify.
        assertEquals(Result.success(), TestApp.worker<SmsStatusSyncWorker>().doWork())
        assertEquals(1, notifications.size)
    }

    @Test
    fun stillProcessingRetriesSilentlyAndFailuresNotify() = runBlocking {
        val pending = deliveredRow("evt_1")
        val failed = deliveredRow("evt_2")
        gateway.statusEvents += status("evt_1", "MATCH_PENDING", "PENDING")
        gateway.statusEvents += status("evt_2", "FAILED", null, ""","failureReason":"payment_method_not_allowed"""")

        assertEquals(Result.retry(), TestApp.worker<SmsStatusSyncWorker>().doWork())

        assertEquals("MATCH_PENDING", dao.findById(pending)!!.serverStatus)
        assertEquals("payment_method_not_allowed", dao.findById(failed)!!.serverFailureReason)
        assertEquals("Server failed", notifications.single().extras.getString("android.title"))
    }

    @Test
    fun offlineOrUnauthenticatedDeviceSkipsTheSync() = runBlocking {
        deliveredRow("evt_1")
        TestApp.receiver().configStore.saveServerConnectionStatus(ServerConnectionStatus.OFFLINE)
        assertEquals(Result.success(), TestApp.worker<SmsStatusSyncWorker>().doWork())
        assertEquals(0, gateway.server.requestCount)
        TestApp.receiver().configStore.clearConfig()
        assertEquals(Result.failure(), TestApp.worker<SmsStatusSyncWorker>().doWork())
    }
}
