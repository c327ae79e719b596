package com.ellebex.agent.sync

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/**
 * WorkManager's delivery run: a RETRY from the syncer backs off and tries again.
 */
@HiltWorker
class SmsDeliveryWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val queueSyncer: SmsQueueSyncer,
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result =
        if (queueSyncer.syncPending() == SmsQueueSyncer.SyncResult.RETRY) Result.retry() else Result.success()
}
