package com.ellebex.agent.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ellebex.agent.sync.MonitoringController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Resumes monitoring after a reboot, when it was on and the device is authenticated.
 */
@AndroidEntryPoint(BroadcastReceiver::class)
class BootReceiver : Hilt_BootReceiver() {
    @Inject
    lateinit var monitoringController: MonitoringController

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            monitoringController.ensureMonitoringIfEnabled()
        }
    }
}
