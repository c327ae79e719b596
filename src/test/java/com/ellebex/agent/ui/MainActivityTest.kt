package com.ellebex.agent.ui

import android.content.ClipboardManager
import android.view.View
import com.ellebex.agent.R
import com.ellebex.agent.TestApp
import com.ellebex.agent.TestGateway
import com.ellebex.agent.storage.DeliveryStatus
import com.ellebex.agent.storage.OutboundSmsEvent
import com.ellebex.agent.sync.SmsMonitoringService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val gateway = TestGateway()
    private val store by lazy { TestApp.receiver().configStore }

    @Before
    fun setUp() = TestApp.initWorkManager()

    @After
    fun tearDown() = gateway.server.shutdown()

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        ShadowLooper.idleMainLooper()
    }

    private fun signedIn() = store.apply { saveConfig(gateway.config()); markAuthenticated() }

    @Test
    fun setupValidatesFieldsAndCredentialsThenShowsTheDashboard() {
        val activity = launch()
        val b = activity.binding
        b.statusConnectBtn.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, b.setupScreen.visibility)

        b.setupSaveBtn.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("All fields are required", ShadowToast.getTextOfLatestToast())

        b.setupBaseUrlInput.setText(gateway.url.removePrefix("http://"))
        b.setupDeviceIdInput.setText("DEV1")
        b.setupApiKeyInput.setText(TestGateway.DEVICE_KEY)
        b.setupSigningSecretInput.setText(TestGateway.SECRET)
        b.setupSaveBtn.performClick()
        TestApp.waitUntil { b.setupValidationText.text.startsWith("Server unreachable") }

        b.setupBaseUrlInput.setText(gateway.url + "/")
        b.setupApiKeyInput.setText("wrong-key")
        b.setupSigningSecretInput.setText(TestGateway.SECRET)
        b.setupSaveBtn.performClick()
        TestApp.waitUntil { b.setupValidationText.text.startsWith("Authentication failed") }
        assertNull(store.loadConfig())

        b.setupApiKeyInput.setText(TestGateway.DEVICE_KEY)
        b.setupSaveBtn.performClick()
        TestApp.waitUntil { b.statusDashboardContent.visibility == View.VISIBLE && b.statusScreen.visibility == View.VISIBLE }
        assertEquals(gateway.url, store.loadConfig()!!.baseUrl)
        assertEquals("DEV1", b.statusDeviceIdValue.text.toString())
        assertEquals("KEY-****6789", b.statusApiKeyValue.text.toString())
        assertEquals("Online", b.statusConnectionLabel.text.toString())
        assertEquals(setOf("BKASH_PAYMENT", "NAGAD_PAYMENT"), store.loadEnabledPaymentMethodCodes())
        assertEquals(SmsMonitoringService.ACTION_START, shadowOf(activity.application).nextStartedService.action)
    }

    @Test
    fun dashboardShowsCountsAndRowsAndTheChipsChangeTheWindow() {
        signedIn()
        val dao = TestApp.dao()
        runBlocking {
            for ((id, status, created) in listOf(
                Triple("q1", DeliveryStatus.ACCEPTED_FIRST_SEEN, System.currentTimeMillis()),
                Triple("q2", DeliveryStatus.PENDING, System.currentTimeMillis()),
                Triple("old-failure", DeliveryStatus.FAILED, 1_000L),
            )) dao.insert(OutboundSmsEvent(externalEventId = id, sender = "bKash", message = "m", receivedAt = "2026-12-17T10:00:00Z",
                deliveryStatus = status, createdAtMs = created, parsedTrxId = "TRX-$id"))
        }
        val activity = launch()
        val b = activity.binding
        TestApp.waitUntil { b.statusLogContainer.childCount == 3 }
        assertEquals("2", b.statusQueuedCountValue.text.toString())
        assertEquals("0", b.statusFailedCountValue.text.toString())
        assertEquals("Showing 3 of 3 events", b.statusEventsMetaText.text.toString())

        b.filterAll.performClick()
        TestApp.waitUntil { b.statusFailedCountValue.text.toString() == "1" }
        assertTrue(b.filterAll.isChecked)
        assertEquals("0%", b.statusSuccessRateValue.text.toString())

        b.statusToggleApiKeyBtn.performClick()
        assertEquals(TestGateway.DEVICE_KEY, b.statusApiKeyValue.text.toString())
        b.statusCopyDeviceBtn.performClick()
        assertEquals("DEV1", activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        b.statusLogContainer.getChildAt(0).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(EventDetailActivity::class.java.name, opened.component!!.className)
        assertTrue(opened.getLongExtra(EventDetailActivity.EXTRA_LOCAL_ID, 0) > 0)
    }

    @Test
    fun editCancelAndSignOut() {
        signedIn()
        val activity = launch()
        val b = activity.binding
        b.statusEditConfigBtn.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, b.setupScreen.visibility)
        assertEquals(gateway.url, b.setupBaseUrlInput.text.toString())
        b.setupCancelBtn.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, b.statusDashboardContent.visibility)

        b.navigationView.menu.performIdentifierAction(R.id.nav_sign_out, 0)
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, b.statusNoCredentialsCard.visibility)
        assertEquals(View.GONE, b.statusDashboardContent.visibility)
        assertNull(store.loadConfig())
    }
}
