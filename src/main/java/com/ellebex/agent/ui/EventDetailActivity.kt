package com.ellebex.agent.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.ellebex.agent.databinding.ActivityEventDetailBinding
import com.ellebex.agent.storage.OutboundSmsDao
import com.ellebex.agent.storage.OutboundSmsEvent
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * One stored event, by its local id: every field, its status visuals, TrxID copy and Retry.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class EventDetailActivity : Hilt_EventDetailActivity() {
    @Inject
    lateinit var dao: OutboundSmsDao

    private val viewModel: EventDetailViewModel by viewModels()
    private lateinit var binding: ActivityEventDetailBinding
    private var localId = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEventDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        localId = intent.getLongExtra(EXTRA_LOCAL_ID, 0L)
        binding.eventDetailToolbar.setNavigationOnClickListener { finish() }
        binding.eventDetailRetryBtn.setOnClickListener { viewModel.retryEvent(localId) }
        lifecycleScope.launch {
            viewModel.retryScheduled.collect {
                Toast.makeText(this@EventDetailActivity, "Retry scheduled", Toast.LENGTH_SHORT).show()
                loadEvent()
            }
        }
        loadEvent()
    }

    private fun loadEvent() {
        lifecycleScope.launch {
            val event = dao.findById(localId)
            if (event == null) {
                Toast.makeText(this@EventDetailActivity, "Event not found", Toast.LENGTH_SHORT).show()
                finish()
            } else {
                render(event)
            }
        }
    }

    private fun render(event: OutboundSmsEvent) = with(binding) {
        val visuals = event.toEventVisuals()
        eventDetailIcon.setImageResource(visuals.iconRes)
        eventDetailIcon.setColorFilter(ContextCompat.getColor(this@EventDetailActivity, visuals.iconDarkColorRes))
        eventDetailTitle.text = visuals.title
        eventDetailStatus.text = visuals.chipLabel
        eventDetailSender.text = event.sender
        eventDetailMessage.text = event.message
        eventDetailAmount.text = event.parsedAmount?.let { "Tk $it" } ?: "--"
        eventDetailTrxId.text = event.parsedTrxId ?: "--"
        eventDetailPaymentMethod.text = event.paymentMethodName ?: event.paymentMethodCode ?: "--"
        eventDetailReceivedAt.text = formatTimestampText(event.receivedAt)
        eventDetailCreatedAt.text = formatTimestamp(event.createdAtMs)
        eventDetailDevice.text = event.parsedCustomerPhone ?: "--"
        showRow(eventDetailReference, event.parsedReference, eventDetailReferenceRow, eventDetailReferenceDivider)
        showRow(eventDetailServerStatus, serverStatusSummary(event), eventDetailServerStatusRow, eventDetailServerStatusDivider)
        showRow(eventDetailRetries, event.retryCount.takeIf { it > 0 }?.toString(), eventDetailRetriesRow)
        showRow(eventDetailError, event.lastError, eventDetailErrorContainer)
        eventDetailCopyTrxBtn.visibility = if (event.parsedTrxId != null) View.VISIBLE else View.GONE
        eventDetailCopyTrxBtn.setOnClickListener {
            getSystemService(ClipboardManager::class.java)
                .setPrimaryClip(ClipData.newPlainText("TrxID", event.parsedTrxId))
            Toast.makeText(this@EventDetailActivity, "TrxID copied", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A row whose value is absent is hidden, together with its divider.
     */
    private fun showRow(valueView: TextView, value: String?, vararg rowViews: View) {
        valueView.text = value.orEmpty()
        val visibility = if (value.isNullOrBlank()) View.GONE else View.VISIBLE
        rowViews.forEach { it.visibility = visibility }
    }

    companion object {
        const val EXTRA_LOCAL_ID = "com.ellebex.agent.extra.LOCAL_ID"
    }
}
