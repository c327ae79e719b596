/*
 * Holds one immutable snapshot of device, connection, delivery counts, sync times and recent
 * events; since every field has a default, copy() can change only the fields that moved.
 */
package com.ellebex.agent.ui

import com.ellebex.agent.storage.OutboundSmsEvent
import com.ellebex.agent.sync.ServerConnectionStatus

/**
 * Defaults describe the state before any data arrives: zero counts and times, no events, TODAY
 * window, connection still CHECKING.
 */
data class StatusState(
    val deviceId: String = "",
    val baseUrl: String = "",
    val shortBaseUrl: String = "",
    val maskedDeviceKey: String = "",
    val lastSyncMs: Long = 0L,
    val lastSuccessMs: Long = 0L,
    val deliveredCount: Int = 0,
    val queuedCount: Int = 0,
    val failedCount: Int = 0,
    val successRate: Int = 0,
    val selectedStatsWindow: StatsWindow = StatsWindow.TODAY,
    val recentEvents: List<OutboundSmsEvent> = emptyList(),
    val visibleEventCount: Int = 25,
    val totalEventCount: Int = 0,
    val hasMoreEvents: Boolean = false,
    val connectionStatus: ServerConnectionStatus = ServerConnectionStatus.CHECKING,
    val isMonitoringEnabled: Boolean = false
)
