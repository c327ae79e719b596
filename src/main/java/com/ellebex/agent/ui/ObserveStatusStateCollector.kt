/*
 * Fills the status dashboard from each StatusState, but only once the shared setup state reports a
 * configuration. It copies the device details, counts, success rate and sync times into the
 * binding and hands connection and monitoring rendering to the activity. It stores the recent
 * events on the activity before drawing them.
 */
package com.ellebex.agent.ui

import android.view.View

import com.ellebex.agent.sync.ServerConnectionStatus

import kotlinx.coroutines.flow.FlowCollector

/**
 * Renders the status dashboard collected in MainActivity.observeState.
 */
internal class ObserveStatusStateCollector(
    private val activity: MainActivity
) : FlowCollector<StatusState> {

    override suspend fun emit(state: StatusState) {
        // While unconfigured it returns early, leaving the dashboard as the setup collector last
        // set it.
        if (!activity.viewModel.setupState.value.isConfigured) {
            return
        }

        activity.binding.statusDeviceName.text = state.deviceId
        activity.binding.statusDeviceIdValue.text = state.deviceId

        activity.binding.statusApiKeyValue.text = if (activity.apiKeyVisible) {
            val actualKey = activity.viewModel.setupState.value.deviceKey
            // Falls back to the mask when the stored key is blank, rather than showing empty text.
            actualKey.ifBlank { state.maskedDeviceKey }
        } else {
            state.maskedDeviceKey
        }

        activity.binding.statusBaseUrlValue.text = state.shortBaseUrl
        activity.binding.statusQueuedCountValue.text = state.queuedCount.toString()
        activity.binding.statusFailedCountValue.text = state.failedCount.toString()
        activity.binding.statusSuccessRateValue.text = "${state.successRate}%"
        activity.binding.statusLastSyncValue.text = formatTimestamp(state.lastSyncMs)
        activity.binding.statusLastSuccessValue.text = formatTimestamp(state.lastSuccessMs)

        activity.renderConnectionStatus(state.connectionStatus)
        activity.renderMonitoringStatus(state.isMonitoringEnabled)

        activity.updateApiKeyVisibilityIcon()

        activity.binding.statusEventsMetaText.text = if (state.totalEventCount == 0) {
            "No events captured yet"
        } else {
            "Showing ${state.recentEvents.size} of ${state.totalEventCount} events"
        }

        activity.binding.statusLoadMoreBtn.visibility =
            if (state.hasMoreEvents) View.VISIBLE else View.GONE

        // Retry needs both queued items and an online server; for example, 3 queued while offline
        // leaves the button disabled at 0.4 alpha.
        val retryEnabled = state.queuedCount > 0 && state.connectionStatus == ServerConnectionStatus.ONLINE
        activity.binding.statusRetryBtn.isEnabled = retryEnabled
        activity.binding.statusRetryBtn.alpha = if (retryEnabled) 1.0f else 0.4f
        activity.syncStatsWindowSelection(state.selectedStatsWindow)
        activity.lastRecentEvents = state.recentEvents
        activity.renderRecentEvents(state.recentEvents)
    }
}
