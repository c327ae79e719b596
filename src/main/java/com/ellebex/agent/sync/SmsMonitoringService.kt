/*
 * Runs a foreground service that keeps checking a backend connection while monitoring is enabled
 * and the device is authenticated, and shows the result in an ongoing notification. Each start
 * command posts the notification, schedules periodic connection work and one-time delivery work,
 * registers a network callback and starts a 30-second check loop. Checks from the loop, from start
 * commands and from network changes all go through performServerCheck, which a mutex runs one at a
 * time. When a check finds the backend online, it syncs the payment-method policy, flushes the
 * pending queue and schedules status sync. A stop action, a failed guard or destruction tears
 * everything down.
 */
package com.ellebex.agent.sync

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.ellebex.agent.R
import com.ellebex.agent.sms.TrustedSmsFilter
import com.ellebex.agent.storage.SecureConfigStore
import com.ellebex.agent.ui.MainActivity
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@AndroidEntryPoint(Service::class)
class SmsMonitoringService : Hilt_SmsMonitoringService() {
    @Inject
    lateinit var apiClient: SmsApiClient

    @Inject
    lateinit var configStore: SecureConfigStore

    @Inject
    lateinit var queueSyncer: SmsQueueSyncer

    @Inject
    lateinit var statusSyncScheduler: SmsStatusSyncScheduler

    @Inject
    lateinit var notifier: ConnectionStatusNotifier

    /**
     * SupervisorJob keeps one failed check coroutine from cancelling the monitor loop or later
     * checks; onDestroy cancels the whole scope.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serializes checks so that overlapping triggers queue up and never read or write the stored
     * status at the same time.
     */
    private val checkMutex = Mutex()
    private var monitorLoopJob: Job? = null
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Status last posted to the foreground notification, used so that unchanged statuses cause no
     * repost.
     */
    private var lastForegroundStatus: ServerConnectionStatus? = null

    override fun onCreate() {
        // super.onCreate() must run first so that Hilt fills the @Inject fields before
        // onStartCommand reads them.
        super.onCreate()
        ensureChannel()
    }

    /**
     * May run many times, and with a null intent after a START_STICKY restart; a null action skips
     * the stop branch and goes on to the config guard.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_STOP) {
            // STOP_FOREGROUND_REMOVE also dismisses the ongoing notification.
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return START_NOT_STICKY
        }

        // Without both flags the service stops before it calls startForeground, so nothing is
        // scheduled or registered.
        if (!configStore.isMonitoringEnabled || !configStore.isAuthenticated) {
            stopSelf()
            return START_NOT_STICKY
        }

        val initialStatus = configStore.getServerConnectionStatus()
        lastForegroundStatus = initialStatus
        // The notification starts from the stored status, and the first check then corrects it.
        startForeground(
            NOTIFICATION_ID,
            buildNotification(initialStatus)
        )

        ensurePeriodicConnectionWork()
        scheduleDeliveryWork()
        // These two calls return early if already active, so repeated start commands add no second
        // callback or loop, though triggerServiceCheck runs again on each command.
        registerNetworkCallback()
        startMonitorLoop()
        triggerServiceCheck()

        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        unregisterNetworkCallback()
        monitorLoopJob?.cancel()
        serviceScope.cancel()
        super.onDestroy()
    }

    /**
     * The third Triple element holds the body text, used as both the content text and the expanded
     * text.
     */
    private fun buildNotification(status: ServerConnectionStatus): Notification {
        val (statusText, iconRes, title) = when (status) {
            ServerConnectionStatus.ONLINE -> Triple(
                "SMS Pay running - Online",
                R.drawable.ic_check_circle_24,
                "Listening for payments and syncing in real time."
            )
            ServerConnectionStatus.OFFLINE -> Triple(
                "SMS Pay running - Offline",
                R.drawable.ic_error_24,
                "Unable to reach backend. SMS events will be queued."
            )
            ServerConnectionStatus.AUTH_FAILED -> Triple(
                "SMS Pay running - Auth failed",
                R.drawable.ic_block_24,
                "Credential validation failed. Update device key or signing secret."
            )
            ServerConnectionStatus.CHECKING -> Triple(
                "SMS Pay running - Checking",
                R.drawable.ic_schedule_24,
                "Checking backend connection status."
            )
        }

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(iconRes)
            .setContentTitle(statusText)
            .setContentText(title)
            .setStyle(NotificationCompat.BigTextStyle().bigText(title))
            .setContentIntent(
                PendingIntent.getActivity(
                    this,
                    NOTIFICATION_ID,
                    Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setOngoing(true)
            .setAutoCancel(false)
            .setOnlyAlertOnce(true)
            .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    private fun updateForegroundNotification(status: ServerConnectionStatus) {
        if (lastForegroundStatus == status) {
            return
        }
        lastForegroundStatus = status
        // Any exception thrown while posting is swallowed, so it cannot crash the check coroutine.
        runCatching {
            NotificationManagerCompat.from(this).notify(
                NOTIFICATION_ID,
                buildNotification(status)
            )
        }
    }

    private fun ensurePeriodicConnectionWork() {
        val request = PeriodicWorkRequestBuilder<ServerConnectionWorker>(
            ServerConnectionWorker.BACKGROUND_INTERVAL_MINUTES,
            TimeUnit.MINUTES
        )
            .addTag(ServerConnectionWorker.TAG_CONNECTION_MONITOR)
            .build()

        // UPDATE changes the existing periodic work in place instead of replacing it, so each
        // start command keeps the current schedule.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            ServerConnectionWorker.UNIQUE_PERIODIC_WORK_NAME,
            ExistingPeriodicWorkPolicy.UPDATE,
            request
        )
    }

    /**
     * With the default KEEP, a delivery job that is already queued is left alone; forceNow uses
     * REPLACE to queue a fresh job right after a sync asks for a retry.
     */
    private fun scheduleDeliveryWork(forceNow: Boolean = false) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val request = OneTimeWorkRequestBuilder<SmsDeliveryWorker>()
            .setConstraints(constraints)
            .addTag("sms_delivery")
            .build()

        WorkManager.getInstance(this).enqueueUniqueWork(
            "sms_delivery_unique",
            if (forceNow) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
            request
        )
    }

    private fun startMonitorLoop() {
        if (monitorLoopJob?.isActive == true) {
            return
        }

        // Each pass runs a check and then waits 30_000 ms, so passes are 30 s plus the check's own
        // duration apart.
        monitorLoopJob = serviceScope.launch {
            while (isActive) {
                performServerCheck()
                delay(FOREGROUND_CHECK_INTERVAL_MS)
            }
        }
    }

    private fun triggerServiceCheck() {
        serviceScope.launch {
            performServerCheck()
        }
    }

    private suspend fun performServerCheck() {
        // A check triggered while another runs waits here, then runs in full with fresh reads.
        checkMutex.withLock {
            if (!configStore.isMonitoringEnabled || !configStore.isAuthenticated) {
                // stopSelf leads to onDestroy, which cancels this scope and the loop.
                stopSelf()
                return
            }

            val config = configStore.loadConfig() ?: run {
                stopSelf()
                return
            }

            // Read before saving the new result, so the comparisons below see the old value.
            val previousStatus = configStore.getServerConnectionStatus()
            configStore.recordSyncAttempt()

            val result = apiClient.checkServerConnection(config)
            configStore.saveServerConnectionStatus(result.status)
            // Both this test and the lastForegroundStatus check must differ for a repost: ONLINE
            // after OFFLINE reposts, while a second ONLINE does not.
            if (result.status != previousStatus) {
                updateForegroundNotification(result.status)
            }

            // The policy sync, queue flush and status scheduling happen only on ONLINE; other
            // results only update status and alerts.
            if (result.status == ServerConnectionStatus.ONLINE) {
                configStore.recordSyncSuccess()
                configStore.syncPaymentMethodPolicy(
                    result.allowedPaymentMethodCodes,
                    TrustedSmsFilter.supportedPaymentMethodCodes()
                )
                val syncResult = queueSyncer.syncPending()
                // RETRY from the queue flush hands delivery to WorkManager, which waits for a
                // connected network.
                if (syncResult == SmsQueueSyncer.SyncResult.RETRY) {
                    scheduleDeliveryWork(forceNow = true)
                }
                statusSyncScheduler.schedule(true)
            }

            // configStore decides, from the old and new status, whether this change gets a
            // separate alert.
            if (configStore.shouldEmitServerStatusAlert(previousStatus, result.status)) {
                when (result.status) {
                    ServerConnectionStatus.ONLINE -> notifier.notifyOnline()
                    ServerConnectionStatus.OFFLINE -> notifier.notifyOffline()
                    ServerConnectionStatus.AUTH_FAILED -> notifier.notifyAuthFailed()
                    // CHECKING never produces an alert.
                    ServerConnectionStatus.CHECKING -> Unit
                }
            }
        }
    }

    private fun registerNetworkCallback() {
        // A non-null callback means it is already registered, so the service keeps at most one.
        if (networkCallback != null) {
            return
        }

        // If there is no ConnectivityManager, nothing is registered, and the service depends on
        // the loop and workers alone.
        val manager = getSystemService(ConnectivityManager::class.java) ?: return
        connectivityManager = manager

        val callback = object : ConnectivityManager.NetworkCallback() {
            // Regaining a network starts a check at once instead of waiting for the next 30 s
            // pass.
            override fun onAvailable(network: Network) {
                triggerServiceCheck()
                scheduleDeliveryWork()
            }

            override fun onCapabilitiesChanged(
                network: Network,
                capabilities: NetworkCapabilities
            ) {
                // This can fire often; each call queues a check behind the mutex, and
                // scheduleDeliveryWork with KEEP adds no duplicate job.
                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    triggerServiceCheck()
                    scheduleDeliveryWork()
                }
            }
        }

        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        manager.registerNetworkCallback(request, callback)
        networkCallback = callback
    }

    private fun unregisterNetworkCallback() {
        val callback = networkCallback ?: return
        // Any exception from unregistering is ignored, and the field is cleared anyway so that a
        // later registration can proceed.
        runCatching {
            connectivityManager?.unregisterNetworkCallback(callback)
        }
        networkCallback = null
    }

    private fun ensureChannel() {
        val manager = getSystemService(NotificationManager::class.java)
        // An existing channel is left untouched, so its settings are not recreated on each create.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) {
            return
        }

        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW
            )
        )
    }

    companion object {
        const val ACTION_START = "com.ellebex.agent.action.START_MONITORING"
        const val ACTION_STOP = "com.ellebex.agent.action.STOP_MONITORING"

        private const val CHANNEL_ID = "sms_monitoring"
        private const val CHANNEL_NAME = "SMS monitoring"
        private const val NOTIFICATION_ID = 30101
        /**
         * Foreground check interval: 30 seconds between loop passes.
         */
        private const val FOREGROUND_CHECK_INTERVAL_MS = 30_000L
    }
}
