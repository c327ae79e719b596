/*
 * Sends real SMS_RECEIVED broadcasts to SmsReceiver and checks the rows it stores through the
 * injected DAO, then checks when BootReceiver restarts monitoring. Before each test, setUp
 * initialises WorkManager and enables two payment-method codes in the policy. The helper receive
 * waits for the stored row count to reach an expected total, because storing finishes after
 * onReceive returns, and then reads back up to ten of the latest rows. The tests treat the first
 * of those rows as the message just received.
 */
package com.ellebex.agent.sms

import android.content.Intent
import com.ellebex.agent.TestApp
import com.ellebex.agent.storage.DeliveryStatus
import com.ellebex.agent.storage.OutboundSmsEvent
import com.ellebex.agent.sync.SmsMonitoringService
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmsReceiverTest {
    /**
     * Lazy, so injection first happens inside setUp, after initWorkManager has run.
     */
    private val store by lazy { TestApp.receiver().configStore }
    private val dao by lazy { TestApp.dao() }

    @Before
    fun setUp() {
        TestApp.initWorkManager()
        // The second argument is the full set of codes the filter supports, against which the
        // allowed set is applied.
        store.syncPaymentMethodPolicy(setOf("BKASH_PAYMENT", "NAGAD_PAYMENT"), TrustedSmsFilter.supportedPaymentMethodCodes())
    }

    private fun receive(sender: String, text: String, expectedRows: Int): List<OutboundSmsEvent> {
        SmsReceiver().onReceive(TestApp.app, TestApp.smsBroadcast(sender, text))
        // If a message produces no row, the count never reaches expectedRows and waitUntil throws
        // after its default timeout.
        TestApp.waitUntil { runBlocking { dao.observeTotalEventCount().first() } == expectedRows }
        return runBlocking { dao.observeLatestEvents(10).first() }
    }

    @Test
    fun paymentSmsIsQueuedWithItsParsedFields() {
        // The amount keeps its decimals but loses the grouping comma, so "1,500.00" is stored as
        // "1500.00".
        val row = receive("bKash", TestApp.bkashPayment("BK7X2M9QPA", "1,500.00"), 1).single()
        assertEquals(DeliveryStatus.ACCEPTED_FIRST_SEEN, row.deliveryStatus)
        assertEquals("BK7X2M9QPA", row.parsedTrxId)
        assertEquals("1500.00", row.parsedAmount)
        assertEquals("INV42", row.parsedReference)
        // receivedAt comes from the timestamp packed into the PDU, not from the device clock.
        assertEquals("2026-12-17T10:15:00Z", row.receivedAt)
    }

    @Test
    fun twoCopiesArrivingTogetherQueueOnlyOnce() {
        val text = TestApp.bkashPayment("BKTWICE001")
        val parsed = TrustedSmsFilter.parseTrustedMessage("bKash", text)!!
        val queue = TestApp.receiver().queueManager
        // enqueue is called twice directly, bypassing the receiver. Both calls store a row, but
        // only one row is accepted.
        repeat(2) { queue.enqueue("bKash", text, Instant.now(), parsed) }
        TestApp.waitUntil { runBlocking { dao.observeTotalEventCount().first() } == 2 }
        val statuses = runBlocking { dao.observeLatestEvents(10).first() }.map { it.deliveryStatus }
        // Compared as a set, so the test passes whichever copy wins.
        assertEquals(setOf(DeliveryStatus.ACCEPTED_FIRST_SEEN, DeliveryStatus.IGNORED_DUPLICATE_TRXID), statuses.toSet())
    }

    @Test
    fun repeatedSpamGarbledAndDisabledSmsAreRecordedAsIgnored() {
        receive("bKash", TestApp.bkashPayment("BKDUP00001"), 1)
        // Each call expects the total to grow by one, which shows that a rejected message still
        // stores a row with its reason.
        assertEquals(DeliveryStatus.IGNORED_DUPLICATE_TRXID, receive("bKash", TestApp.bkashPayment("BKDUP00001"), 2).first().deliveryStatus)
        assertEquals(DeliveryStatus.SPAM_UNTRUSTED_SENDER, receive("Promo", TestApp.bkashPayment("BKSPAM0001"), 3).first().deliveryStatus)
        val garbled = receive("bKash", "You have received payment Tk 500 from a friend", 4).first()
        assertEquals(DeliveryStatus.IGNORED_UNPARSEABLE, garbled.deliveryStatus)
        assertNull(garbled.parsedTrxId)

        store.setPaymentMethodEnabled("BKASH_PAYMENT", false, TrustedSmsFilter.supportedPaymentMethodCodes())
        val disabled = receive("bKash", TestApp.bkashPayment("BKOFF00001"), 5).first()
        assertEquals(DeliveryStatus.IGNORED, disabled.deliveryStatus)
        // lastError names the sender id of the disabled method.
        assertEquals("payment_method_disabled:bKash", disabled.lastError)
    }

    @Test
    fun bootResumesMonitoringOnlyWhenOnAndAuthenticated() {
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        store.isMonitoringEnabled = true
        // Monitoring is switched on but not yet authenticated, so no service starts.
        BootReceiver().onReceive(TestApp.app, boot)
        assertNull(shadowOf(TestApp.app).nextStartedService)

        store.markAuthenticated()
        BootReceiver().onReceive(TestApp.app, boot)
        // nextStartedService takes the intent off the shadow's list, so each assertion sees only
        // what the latest boot started.
        assertEquals(SmsMonitoringService.ACTION_START, shadowOf(TestApp.app).nextStartedService.action)

        store.isMonitoringEnabled = false
        BootReceiver().onReceive(TestApp.app, boot)
        assertNull(shadowOf(TestApp.app).nextStartedService)
    }
}
