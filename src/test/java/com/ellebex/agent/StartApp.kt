package com.ellebex.agent

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ellebex.agent.sms.SmsReceiver
import com.ellebex.agent.storage.DeliveryStatus
import com.ellebex.agent.sync.SmsStatusSyncWorker
import com.ellebex.agent.ui.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The start: Robolectric, the app's host here, creates SmsAgentApplication from the manifest and
 * launches the launcher activity as Android does; the visible texts of the first screen are
 * printed (README: mvn -q test -Dtest=StartApp). Given -Dgateway.url (and -Ddevice.id,
 * -Ddevice.key, -Dsigning.secret) it then types those into the setup screen and presses Save;
 * given -Dsms.text (and -Dsms.sender, default bKash) it then receives that SMS as Android
 * broadcasts it, lets the app deliver it and runs the status sync, printing the screen each time.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun launcherScreenComesUp() {
        TestApp.initWorkManager()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        printScreen("first screen", activity)
        assertTrue(visibleTexts(activity.window.decorView).any { it.contains("No credentials", ignoreCase = true) })

        val url = System.getProperty("gateway.url") ?: return
        with(activity.binding) {
            statusConnectBtn.performClick()
            ShadowLooper.idleMainLooper()
            setupBaseUrlInput.setText(url)
            setupDeviceIdInput.setText(System.getProperty("device.id", ""))
            setupApiKeyInput.setText(System.getProperty("device.key", ""))
            setupSigningSecretInput.setText(System.getProperty("signing.secret", ""))
            setupSaveBtn.performClick()
            TestApp.waitUntil(15_000) {
                statusScreen.visibility == View.VISIBLE || (setupSaveBtn.isEnabled && setupValidationText.text.isNotEmpty())
            }
        }
        printScreen("after Save", activity)

        val text = System.getProperty("sms.text") ?: return
        SmsReceiver().onReceive(TestApp.app, TestApp.smsBroadcast(System.getProperty("sms.sender", "bKash"), text))
        val dao = TestApp.dao()
        TestApp.waitUntil(15_000) {
            runBlocking { dao.observeLatestEvents(1).first() }.firstOrNull()
                ?.deliveryStatus?.let { it != DeliveryStatus.ACCEPTED_FIRST_SEEN && it != DeliveryStatus.IN_FLIGHT } == true
        }
        runBlocking { TestApp.worker<SmsStatusSyncWorker>().doWork() }
        val latest = runBlocking { dao.observeLatestEvents(1).first() }.first()
        // The screen is printed once the list shows the row as the status sync left it.
        TestApp.waitUntil(15_000) { activity.lastRecentEvents.firstOrNull() == latest }
        printScreen("after the SMS, its delivery and a status sync", activity)
        println("  latest event: ${latest.deliveryStatus} server=${latest.serverEventId} status=${latest.serverStatus} match=${latest.serverMatchStatus}")
    }

    private fun printScreen(title: String, activity: MainActivity) {
        println("=== ${activity.title}: $title ===")
        visibleTexts(activity.window.decorView).forEach { println("  $it") }
        System.out.flush()
    }

    private fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
