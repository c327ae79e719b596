/*
 * Posts a system notification when an outbound SMS event reaches a server status worth reporting,
 * using SmsServerStatus for the filter, the choice of channel and all the text. notifyStatus
 * returns quietly when the event has no status, when the status is not important, or when
 * notification permission is missing. Otherwise it creates the two channels if they are absent,
 * picks the critical or important channel, icon and priority, and posts the notification. The
 * event's localId serves as the notification ID, so a later status for the same event replaces the
 * earlier notification instead of adding a new one. Tapping the notification opens MainActivity.
 */
package com.ellebex.agent.sync

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.ellebex.agent.R
import com.ellebex.agent.storage.OutboundSmsEvent
import com.ellebex.agent.ui.MainActivity

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SmsStatusNotifier @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    fun notifyStatus(event: OutboundSmsEvent) {
        // The match status wins over the plain status, as in SmsServerStatus.notificationBody.
        val status = event.serverMatchStatus ?: event.serverStatus ?: return
        if (!SmsServerStatus.shouldNotify(status)) return
        if (!canPostNotifications()) return

        ensureChannels()
        val isCritical = SmsServerStatus.isCritical(status)
        val channelId = if (isCritical) CHANNEL_ID_CRITICAL else CHANNEL_ID_IMPORTANT
        val smallIcon = if (isCritical) R.drawable.ic_error_24 else R.drawable.ic_check_circle_24
        val priority = if (isCritical) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT
        val openIntent = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // localId, narrowed to Int, is the request code, which keeps each event's PendingIntent
        // separate. FLAG_IMMUTABLE is needed for PendingIntents on Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            context,
            event.localId.toInt(),
            openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(smallIcon)
            .setContentTitle(SmsServerStatus.titleFor(status))
            .setContentText(SmsServerStatus.notificationBody(event))
            .setStyle(NotificationCompat.BigTextStyle().bigText(SmsServerStatus.notificationBody(event)))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(priority)
            .build()

        NotificationManagerCompat.from(context).notify(event.localId.toInt(), notification)
    }

    /**
     * Before Android 13 there is no runtime notification permission, so posting is allowed.
     */
    private fun canPostNotifications(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Channel creation is guarded by a null lookup so each channel is created once. Once a channel
     * exists, the app cannot raise its importance.
     */
    private fun ensureChannels() {
        val manager = context.getSystemService(NotificationManager::class.java)
        if (manager.getNotificationChannel(CHANNEL_ID_IMPORTANT) == null) {
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID_IMPORTANT,
                    CHANNEL_NAME_IMPORTANT,
                    NotificationManager.IMPORTANCE_DEFAULT,
                ),
            )
        }
        if (manager.getNotificationChannel(CHANNEL_ID_CRITICAL) == null) {
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID_CRITICAL,
                    CHANNEL_NAME_CRITICAL,
                    NotificationManager.IMPORTANCE_HIGH,
                ),
            )
        }
    }

    /**
     * The channel IDs are stored on the device, so changing them would create new channels and
     * leave the old ones behind.
     */
    companion object {
        private const val CHANNEL_ID_IMPORTANT = "sms_server_status"
        private const val CHANNEL_ID_CRITICAL = "sms_server_status_critical"
        private const val CHANNEL_NAME_IMPORTANT = "SMS important updates"
        private const val CHANNEL_NAME_CRITICAL = "SMS critical alerts"
    }
}
