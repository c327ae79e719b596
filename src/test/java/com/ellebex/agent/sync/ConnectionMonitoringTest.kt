/*
 * Runs ServerConnectionWorker and the monitoring controller against a TestGateway. Each test first
 * saves the gateway's config and marks the device authenticated. The checks cover the stored
 * connection status, the alert notifications, the payment-method policy refresh, the work the
 * check enqueues, and how the monitoring service is started and stopped. setUp grants the
 * notification permission so that alerts can be read back from the shadow notification manager.
 */
package com.ellebex.agent.sync

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.ellebex.agent.TestApp
import com.ellebex.agent.TestGateway
import com.ellebex.agent.sms.BootReceiver
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConnectionMonitoringTest {
    /**
     * "UNKNOWN_METHOD" is not a supported code, so it shows that the policy refresh filters
     * unsupported codes out.
     */
    private val gateway = TestGateway(allowedMethods = listOf("BKASH_PAYMENT", "UNKNOWN_METHOD"))
    private val store by lazy { TestApp.receiver().configStore }
    /**
     * A getter, so every read sees the notifications as they are at that moment.
     */
    private val notifications get() = shadowOf(TestApp.app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        TestApp.initWorkManager()
        shadowOf(TestApp.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() = gateway.server.shutdown()

    private fun uniqueWork(name: String): List<WorkInfo> = WorkManager.getInstance(TestApp.app).getWorkInfosForUniqueWork(name).get()

    @Test
    fun connectionCheckStoresStatusAlertsOnChangeAndRefreshesPolicy() = runBlocking {
        store.apply { saveConfig(gateway.config()); markAuthenticated(); isMonitoringEnabled = true }

        // A reachable gateway with the right key gives ONLINE, one alert, a refreshed policy and a
        // success result.
        assertEquals(Result.success(), TestApp.worker<ServerConnectionWorker>().doWork())
        assertEquals(ServerConnectionStatus.ONLINE, store.getServerConnectionStatus())
        assertEquals("Gateway online", notifications.single().extras.getString("android.title"))
        // The gateway's codes are kept to the supported ones, and new ones start enabled.
        assertEquals(setOf("BKASH_PAYMENT"), store.loadEnabledPaymentMethodCodes())
        assertTrue(store.getLastSuccessMs() > 0)
        // A successful check also enqueues the unique delivery work exactly once.
        assertEquals(1, uniqueWork("sms_delivery_unique").size)

        // No change, no new alert; then an outage alerts and asks WorkManager to retry.
        TestApp.worker<ServerConnectionWorker>().doWork()
        gateway.server.shutdown()
        // With the server shut down the call cannot connect, so the worker asks for a retry.
        assertEquals(Result.retry(), TestApp.worker<ServerConnectionWorker>().doWork())
        assertEquals(ServerConnectionStatus.OFFLINE, store.getServerConnectionStatus())
        // single() still holds after the offline alert, so that alert took the online alert's
        // place rather than adding a second one.
        assertEquals("Gateway offline", notifications.single().extras.getString("android.title"))
    }

    @Test
    fun wrongKeyIsAuthFailedAndMonitoringOffSkipsTheCheck() = runBlocking {
        store.apply { saveConfig(gateway.config(deviceKey = "wrong")); markAuthenticated(); isMonitoringEnabled = true }
        // A 401 from the gateway counts as AUTH_FAILED but still returns success, so WorkManager
        // does not retry.
        assertEquals(Result.success(), TestApp.worker<ServerConnectionWorker>().doWork())
        assertEquals(ServerConnectionStatus.AUTH_FAILED, store.getServerConnectionStatus())
        assertEquals("Gateway authentication failed", notifications.single().extras.getString("android.title"))

        store.isMonitoringEnabled = false
        val requests = gateway.server.requestCount
        TestApp.worker<ServerConnectionWorker>().doWork()
        // With monitoring switched off, the worker makes no request at all.
        assertEquals(requests, gateway.server.requestCount)
    }

    @Test
    fun startAndStopMonitoringDriveTheServiceAndWork() {
        store.apply { saveConfig(gateway.config()); markAuthenticated() }
        // The dummy intent only triggers injection, so that the receiver's monitoringController
        // can be read.
        val controller = BootReceiver().apply { onReceive(TestApp.app, Intent("inject-only")) }.monitoringController

        controller.startMonitoring()
        val started = shadowOf(TestApp.app).nextStartedService
        assertEquals(SmsMonitoringService.ACTION_START, started.action)
        // startMonitoring enqueues the periodic unique check work as well as starting the service.
        assertEquals(WorkInfo.State.ENQUEUED, uniqueWork(ServerConnectionWorker.UNIQUE_PERIODIC_WORK_NAME).single().state)

        // The started service goes to the foreground with a status notification.
        val serviceController = Robolectric.buildService(SmsMonitoringService::class.java, started).create().startCommand(0, 1)
        val service = serviceController.get()
        assertTrue(shadowOf(service).lastForegroundNotification.extras.getString("android.title")!!.startsWith("SMS Pay running"))

        controller.stopMonitoring()
        assertFalse(store.isMonitoringEnabled)
        val stop = shadowOf(TestApp.app).nextStartedService
        assertEquals(SmsMonitoringService.ACTION_STOP, stop.action)
        assertEquals(WorkInfo.State.CANCELLED, uniqueWork(ServerConnectionWorker.UNIQUE_PERIODIC_WORK_NAME).single().state)
        // The stop intent is sent to the same service instance, which then stops itself.
        serviceController.withIntent(stop).startCommand(0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
        serviceController.destroy()
    }
}
