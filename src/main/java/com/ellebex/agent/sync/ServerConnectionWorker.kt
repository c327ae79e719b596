/*
 * Runs one server connection check per WorkManager execution and acts on the outcome. It exits
 * with success when monitoring is off or no authenticated config exists. Otherwise it records the
 * attempt, saves the new status and notifies only when the store approves an alert for the change.
 * ONLINE records success, syncs the payment method policy and reschedules delivery and status
 * sync, while OFFLINE returns retry.
 */
package com.ellebex.agent.sync

import android.content.Context
import android.util.Log
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.ellebex.agent.sms.TrustedSmsFilter
import com.ellebex.agent.storage.SecureConfigStore
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

@HiltWorker
class ServerConnectionWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val configStore: SecureConfigStore,
    private val apiClient: SmsApiClient,
    private val queueManager: SmsQueueManager,
    private val statusSyncScheduler: SmsStatusSyncScheduler,
    private val notifier: ConnectionStatusNotifier
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // Success here means a disabled agent is never queued for retry.
        if (!configStore.isMonitoringEnabled) {
            Log.d(TAG, "Monitoring disabled; skipping background connection check")
            return Result.success()
        }
        val config = configStore.loadConfig()
        if (config == null || !configStore.isAuthenticated) {
            Log.w(TAG, "No authenticated device config; skipping connection check")
            return Result.success()
        }

        configStore.recordSyncAttempt()
        // Read before the save below so the alert check compares old and new, for example ONLINE
        // to OFFLINE.
        val previousStatus = configStore.getServerConnectionStatus()
        val result = apiClient.checkServerConnection(config)
        configStore.saveServerConnectionStatus(result.status)
        if (configStore.shouldEmitServerStatusAlert(previousStatus, result.status)) {
            when (result.status) {
                ServerConnectionStatus.ONLINE -> notifier.notifyOnline()
                ServerConnectionStatus.OFFLINE -> notifier.notifyOffline()
                ServerConnectionStatus.AUTH_FAILED -> notifier.notifyAuthFailed()
                ServerConnectionStatus.CHECKING -> Unit
            }
        }
        when (result.status) {
            ServerConnectionStatus.ONLINE -> {
                configStore.recordSyncSuccess()
                // Passes the server's allowed codes along with the codes TrustedSmsFilter
                // supports.
                configStore.syncPaymentMethodPolicy(
                    allowedPaymentMethodCodes = result.allowedPaymentMethodCodes,
                    supportedPaymentMethodCodes = TrustedSmsFilter.supportedPaymentMethodCodes()
                )
                queueManager.scheduleDelivery(replaceExisting = true)
                statusSyncScheduler.schedule(replaceExisting = true)
            }
            ServerConnectionStatus.OFFLINE -> {
                // Handled by the retry result below.
            }
            // AUTH_FAILED ends in success, so WorkManager does not rerun a rejected check.
            ServerConnectionStatus.AUTH_FAILED -> Unit
            ServerConnectionStatus.CHECKING -> Unit
        }
        // Retry reruns the work under its backoff policy; neither request sets one, so
        // WorkManager's default applies.
        return if (result.status == ServerConnectionStatus.OFFLINE) {
            Result.retry()
        } else {
            Result.success()
        }
    }

    companion object {
        const val UNIQUE_IMMEDIATE_WORK_NAME = "server_connection_immediate"
        const val UNIQUE_PERIODIC_WORK_NAME = "server_connection_periodic"
        const val TAG_CONNECTION_MONITOR = "server_connection_monitor"
        /**
         * Fifteen minutes is WorkManager's minimum periodic interval.
         */
        const val BACKGROUND_INTERVAL_MINUTES = 15L
        private const val TAG = "ServerConnectionWorker"
    }
}
