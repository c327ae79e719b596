package com.ellebex.agent.ui

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.ellebex.agent.TestApp
import com.ellebex.agent.databinding.ActivityEventDetailBinding
import com.ellebex.agent.storage.DeliveryStatus
import com.ellebex.agent.storage.OutboundSmsEvent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EventDetailActivityTest {
    @Test
    fun detailShowsTheStoredEventCopiesTrxIdAndRetryRequeuesIt() {
        TestApp.initWorkManager()
        val dao = TestApp.dao()
        val localId = runBlocking {
            dao.insert(OutboundSmsEvent(externalEventId = "e1", sender = "bKash", message = TestApp.bkashPayment("BKFAIL0001"),
                receivedAt = "2026-12-17T04:15:00Z", deliveryStatus = DeliveryStatus.FAILED, retryCount = 2,
                lastError = "Malformed payload: HTTP 400", parsedTrxId = "BKFAIL0001", paymentMethodName = "bKash Payment",
                parsedAmount = "500.00"))
        }
        val activity = Robolectric.buildActivity(
            EventDetailActivity::class.java,
            Intent(TestApp.app, EventDetailActivity::class.java).putExtra(EventDetailActivity.EXTRA_LOCAL_ID, localId),
        ).setup().get()
        val b = ActivityEventDetailBinding.bind(activity.findViewById(com.ellebex.agent.R.id.event_detail_root))
        TestApp.waitUntil { b.eventDetailTrxId.text.toString() == "BKFAIL0001" }

        assertEquals("Delivery Failed", b.eventDetailTitle.text.toString())
        assertEquals("Tk 500.00", b.eventDetailAmount.text.toString())
        assertEquals("bKash Payment", b.eventDetailPaymentMethod.text.toString())
        assertEquals("17-Dec-2026 10:15:00", b.eventDetailReceivedAt.text.toString())
        assertEquals("Malformed payload: HTTP 400", b.eventDetailError.text.toString())
        assertEquals("2", b.eventDetailRetries.text.toString())
        assertEquals(View.GONE, b.eventDetailReferenceRow.visibility)
        assertEquals(View.GONE, b.eventDetailServerStatusRow.visibility)

        b.eventDetailCopyTrxBtn.performClick()
        assertEquals("BKFAIL0001", activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        b.eventDetailRetryBtn.performClick()
        TestApp.waitUntil { ShadowToast.getTextOfLatestToast() == "Retry scheduled" }
        val row = runBlocking { dao.findById(localId)!! }
        assertEquals(DeliveryStatus.PENDING, row.deliveryStatus)
        assertEquals(0, row.retryCount)
        TestApp.waitUntil { b.eventDetailErrorContainer.visibility == View.GONE }
        assertEquals(WorkInfo.State.ENQUEUED,
            WorkManager.getInstance(TestApp.app).getWorkInfosForUniqueWork("sms_delivery_unique").get().single().state)
    }
}
