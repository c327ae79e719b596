/*
 * Queues a single one-time status sync worker that runs only while the network is connected. When
 * the worker asks to retry, WorkManager backs off exponentially, starting at ten seconds. A unique
 * work name keeps at most one such job queued at a time.
 */
package com.ellebex.agent.sync

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SmsStatusSyncScheduler @Inject constructor(
    private val workManager: WorkManager,
) {
    fun schedule(replaceExisting: Boolean = false) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val request = OneTimeWorkRequest.Builder(SmsStatusSyncWorker::class.java)
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10_000L, TimeUnit.MILLISECONDS)
            .addTag(SmsStatusSyncWorker.TAG_STATUS_SYNC)
            .build()

        // With KEEP, a call made while the job is pending or running changes nothing. With
        // REPLACE, the current job is cancelled and this request takes its place.
        workManager.enqueueUniqueWork(
            SmsStatusSyncWorker.UNIQUE_WORK_NAME,
            if (replaceExisting) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
            request,
        )
    }
}
