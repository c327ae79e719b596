/*
 * Lets a detail screen retry one stored outbound SMS event. retryEvent resets the row to pending,
 * asks the queue manager to schedule delivery, then emits on retryScheduled so the screen can
 * react.
 */
package com.ellebex.agent.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ellebex.agent.storage.OutboundSmsDao
import com.ellebex.agent.sync.SmsQueueManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

@HiltViewModel
class EventDetailViewModel @Inject constructor(
    private val dao: OutboundSmsDao,
    private val queueManager: SmsQueueManager
) : ViewModel() {

    /**
     * No replay and no buffer: emit waits for current collectors, and with none collecting the
     * signal is lost rather than kept for later.
     */
    private val _retryScheduled = MutableSharedFlow<Unit>()
    val retryScheduled: SharedFlow<Unit> = _retryScheduled.asSharedFlow()

    fun retryEvent(localId: Long) {
        // Runs in this order on the IO dispatcher, so the signal is emitted only after both
        // storage and scheduling calls return without throwing.
        viewModelScope.launch(Dispatchers.IO) {
            dao.resetToPending(localId)
            queueManager.scheduleDelivery(true)
            _retryScheduled.emit(Unit)
        }
    }
}
