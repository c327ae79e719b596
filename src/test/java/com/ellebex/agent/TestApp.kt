package com.ellebex.agent

import android.content.Intent
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.ellebex.agent.auth.RequestSigner
import com.ellebex.agent.sms.SmsReceiver
import com.ellebex.agent.storage.DeviceConfig
import com.ellebex.agent.storage.OutboundSmsDao
import com.ellebex.agent.sync.SmsApiClient
import com.ellebex.agent.sync.SmsMonitoringService
import com.ellebex.agent.ui.EventDetailActivity
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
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
        TestListenableWorkerBuilder<W>(app).setWorkerFactory(app.workerFactory).build()

    fun waitUntil(timeoutMs: Long = 5_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}
