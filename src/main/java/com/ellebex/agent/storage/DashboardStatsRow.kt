/*
 * Groups the delivered, failed and queued counts into one value.
 */
package com.ellebex.agent.storage

data class DashboardStatsRow(
    val deliveredCount: Int,
    val failedCount: Int,
    val queuedCount: Int
)
