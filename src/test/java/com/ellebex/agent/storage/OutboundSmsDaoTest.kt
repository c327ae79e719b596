/*
 * Tests OutboundSmsDao against the app's own database instance, reached through an injected
 * activity. The first test builds rows in each status and checks the queued, failed,
 * pending-order, dashboard and total queries against them. The second test checks duplicate ids
 * and the reset back to pending.
 */
package com.ellebex.agent.storage

import com.ellebex.agent.TestApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OutboundSmsDaoTest {
    private lateinit var dao: OutboundSmsDao

    @Before
    fun setUp() {
        TestApp.initWorkManager()
        dao = TestApp.dao()
    }

    /**
     * Returns the new row id; a duplicate externalEventId returns -1, as asserted further down.
     */
    private suspend fun insert(id: String, status: DeliveryStatus, createdAtMs: Long = System.currentTimeMillis()) =
        dao.insert(OutboundSmsEvent(externalEventId = id, sender = "bKash", message = "m", receivedAt = "2026-12-17T10:00:00Z",
            deliveryStatus = status, createdAtMs = createdAtMs))

    @Test
    fun queuedFailedAndDashboardCountsFollowTheirStatuses() = runBlocking {
        val now = System.currentTimeMillis()
        // Inserted out of time order (c, a, b) so that the pending list is shown to sort by
        // createdAtMs, oldest first.
        insert("c", DeliveryStatus.IN_FLIGHT, now - 1)
        insert("a", DeliveryStatus.PENDING, now - 3)
        insert("b", DeliveryStatus.ACCEPTED_FIRST_SEEN, now - 2)
        insert("d", DeliveryStatus.FAILED)
        insert("e", DeliveryStatus.SPAM_UNTRUSTED_SENDER)
        val delivered = insert("f", DeliveryStatus.PENDING)
        dao.markDeliveredWithServerStatus(delivered, "evt_1", "RECEIVED")
        // This row's creation time is far in the past, so it falls outside the one-hour window
        // used below.
        val rejected = insert("g", DeliveryStatus.PENDING, createdAtMs = 1_000L)
        dao.markDeliveredWithServerStatus(rejected, "evt_2", "RECEIVED")
        dao.updateServerStatus("evt_2", "REJECTED", "DELIVERED", "REJECTED", null, "bad_sender", null,
            "2026-12-17T10:00:00Z", null, null, null)

        // Queued counts PENDING, ACCEPTED_FIRST_SEEN and IN_FLIGHT, which are a, b and c. Failed
        // counts d and the rejected g; the spam row e counts as neither.
        assertEquals(3, dao.getQueuedCount())
        assertEquals(2, dao.getFailedCount())
        assertEquals(listOf("a", "b", "c"), dao.getPendingEvents().map { it.externalEventId })
        // Since "now minus an hour": the old rejected row falls outside the window.
        val recent = dao.observeDashboardStats(System.currentTimeMillis() - 3_600_000).first()
        assertEquals(DashboardStatsRow(deliveredCount = 1, failedCount = 1, queuedCount = 3), recent)
        // With no time limit, g is counted again, so failed becomes 2; delivered stays 1, since
        // only f was delivered and not rejected.
        assertEquals(DashboardStatsRow(1, 2, 3), dao.observeDashboardStats(0).first())
        assertEquals(7, dao.observeTotalEventCount().first())
    }

    @Test
    fun duplicateExternalIdIsIgnoredAndResetClearsServerState() = runBlocking {
        val id = insert("same", DeliveryStatus.PENDING)
        assertEquals(-1L, insert("same", DeliveryStatus.PENDING))
        // incrementRetry raises retryCount; resetToPending then sets the status back and clears
        // both the count and the error.
        dao.updateStatus(id, DeliveryStatus.FAILED, "HTTP 400", incrementRetry = 1)
        dao.resetToPending(id)
        val row = dao.findById(id)!!
        assertEquals(DeliveryStatus.PENDING, row.deliveryStatus)
        assertEquals(0, row.retryCount)
        assertEquals(null, row.lastError)
    }
}
