package com.ellebex.agent

import android.content.Intent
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

    fun receiver(): SmsReceiver = SmsReceiver().apply { onReceive(app, Intent("inject-only")) }

    fun dao(): OutboundSmsDao = Robolectric.buildActivity(EventDetailActivity::class.java).create().get().dao

    fun apiClient(): SmsApiClient = Robolectric.buildService(SmsMonitoringService::class.java).create().get().apiClient

    inline fun <reified W : ListenableWorker> worker(): W =
        TestListenableWorkerBuilder.from(app, W::class.java).setWorkerFactory(app.workerFactory).build()

    /** A bKash payment receipt as the provider sends it. */
    fun bkashPayment(trxId: String = "BK7X2M9QPA", amount: String = "500.00") =
        "You have received payment Tk $amount from 01712345678. Ref INV42. Fee Tk 0.00. Balance Tk 1,500.00. TrxID $trxId at 17/12/2026 10:15"

    fun waitUntil(timeoutMs: Long = 5_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}
