/*
 * Lets tests reach the app's injected objects by running real Android entry points under
 * Robolectric and reading their injected fields. It also sets up a test WorkManager that uses the
 * application's worker factory with a synchronous executor, and it builds SMS_RECEIVED intents
 * from hand-packed PDUs. waitUntil polls while pumping the main looper, and tests use it to wait
 * for work that the receiver or the database finishes later. Tests call initWorkManager first,
 * before any component reaches WorkManager.
 */
package com.ellebex.agent

import android.content.Intent
import android.provider.Telephony
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.ellebex.agent.sms.SmsReceiver
import com.ellebex.agent.storage.OutboundSmsDao
import com.ellebex.agent.sync.SmsApiClient
import com.ellebex.agent.sync.SmsMonitoringService
import com.ellebex.agent.ui.EventDetailActivity
import java.io.ByteArrayOutputStream
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * Reaches the app's own component the way the app does: through its injected entry points
 * (receiver, activity, the application's worker factory).
 */
object TestApp {
    val app: SmsAgentApplication get() = RuntimeEnvironment.getApplication() as SmsAgentApplication

    fun initWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(
        app,
        Configuration.Builder().setWorkerFactory(app.workerFactory).setExecutor(SynchronousExecutor()).build(),
    )

    /**
     * Hilt injects a receiver's fields when onReceive runs. An intent with an action the receiver
     * does not handle is used only to trigger that injection, so callers can then read the fields.
     */
    fun receiver(): SmsReceiver = SmsReceiver().apply { onReceive(app, Intent("inject-only")) }

    /**
     * create() is enough for the activity's fields to be injected, and the activity's dao is then
     * returned. The activity is never resumed or destroyed.
     */
    fun dao(): OutboundSmsDao = Robolectric.buildActivity(EventDetailActivity::class.java).create().get().dao

    fun apiClient(): SmsApiClient = Robolectric.buildService(SmsMonitoringService::class.java).create().get().apiClient

    /**
     * reified keeps the worker class available at runtime. Building through the application's
     * worker factory gives the worker the same dependencies it gets in the app.
     */
    inline fun <reified W : ListenableWorker> worker(): W =
        TestListenableWorkerBuilder.from(app, W::class.java).setWorkerFactory(app.workerFactory).build()

    /** A bKash payment receipt as the provider sends it. */
    fun bkashPayment(trxId: String = "BK7X2M9QPA", amount: String = "500.00") =
        "You have received payment Tk $amount from 01712345678. Ref INV42. Fee Tk 0.00. Balance Tk 1,500.00. TrxID $trxId at 17/12/2026 10:15"

    /** SMS_RECEIVED as Android sends it: one GSM SMS-DELIVER PDU, alphanumeric sender, 7-bit text. */
    fun smsBroadcast(sender: String, text: String): Intent {
        val pdu = ByteArrayOutputStream().apply {
            write(0x00) // no SMSC
            write(0x04) // SMS-DELIVER
            val address = pack7(sender)
            // The address length counts semi-octets of the packed sender: a 5-character sender is
            // 35 bits, and (35 + 3) / 4 = 9, which rounds up.
            write((sender.length * 7 + 3) / 4); write(0xD0); write(address)
            write(0x00); write(0x00) // protocol id, GSM 7-bit data coding
            write(byteArrayOf(0x62, 0x21, 0x71, 0x01, 0x51, 0x00, 0x00)) // 2026-12-17 10:15:00 UTC
            // The user-data length counts characters, not packed bytes: a 10-character text is 70
            // bits, which packs into 9 bytes, but 10 is written here.
            write(text.length); write(pack7(text))
        }.toByteArray()
        return Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", arrayOf<Any>(pdu)).putExtra("format", "3gpp")
    }

    /**
     * Appends the low 7 bits of each character at the current bit offset, least significant bit
     * first, and writes out each byte as soon as it is full. For example, "ab" becomes 0x61 0x31.
     */
    private fun pack7(text: String): ByteArray {
        val out = ByteArrayOutputStream()
        var bits = 0
        var acc = 0
        for (c in text) {
            acc = acc or ((c.code and 0x7F) shl bits)
            bits += 7
            while (bits >= 8) { out.write(acc and 0xFF); acc = acc ushr 8; bits -= 8 }
        }
        // Any remaining bits, fewer than 8, go into one last byte that is only partly filled.
        if (bits > 0) out.write(acc and 0xFF)
        return out.toByteArray()
    }

    /**
     * The condition is checked before any waiting, so one that is already true returns at once.
     * Otherwise each round runs the posted main-looper tasks and then sleeps 20 ms so that
     * background threads can progress. check throws IllegalStateException once timeoutMs has
     * passed.
     */
    fun waitUntil(timeoutMs: Long = 5_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}
