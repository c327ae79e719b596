/*
 * Plain JVM tests of TrustedSmsFilter's parsing that need no Android runtime. They cover payment
 * texts with and without a reference, send-money texts from both senders, how amounts are
 * normalised, a placeholder reference, and exact sender matching.
 */
package com.ellebex.agent.sms

import com.ellebex.agent.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TrustedSmsFilterTest {
    @Test
    fun bkashTemplatesParseWithAndWithoutReference() {
        // Lakh-grouped "1,23,456.50" is normalised to "123456.50".
        val withRef = TrustedSmsFilter.parseTrustedMessage("bKash", TestApp.bkashPayment(amount = "1,23,456.50"))!!
        assertEquals(TrustedSmsFilter.BKASH_PAYMENT_TEMPLATE_WITH_REF, withRef.templateId)
        assertEquals("123456.50", withRef.amount)
        assertEquals("INV42", withRef.reference)
        assertEquals("01712345678", withRef.customerPhone)
        assertEquals("BK7X2M9QPA", withRef.trxId)
        assertEquals("17/12/2026 10:15", withRef.smsTimestamp)

        val noRef = TrustedSmsFilter.parseTrustedMessage(
            "bKash",
            "You have received payment Tk 250 from 01812345678. Fee Tk 0.00. Balance Tk 750.00. TrxID NR12345 at 17/12/2026 11:00",
        )!!
        // When the reference part is missing, a separate template id is chosen and reference is
        // null.
        assertEquals(TrustedSmsFilter.BKASH_PAYMENT_TEMPLATE_NO_REF, noRef.templateId)
        assertNull(noRef.reference)

        // A text without the word "payment" maps to the send-money code, and that template accepts
        // three-digit grouping such as "1,000,000.00".
        val sendMoney = TrustedSmsFilter.parseTrustedMessage(
            "bKash",
            "You have received Tk 1,000,000.00 from 01912345678. Fee Tk 0.00. Balance Tk 2,000.00. TrxID SM998877 at 17/12/2026 12:00",
        )!!
        assertEquals(TrustedSmsFilter.BKASH_SEND_MONEY_CODE, sendMoney.paymentMethodCode)
        assertEquals("1000000.00", sendMoney.amount)
    }

    @Test
    fun nagadTemplatesParseAndPlaceholderReferenceIsDropped() {
        val payment = TrustedSmsFilter.parseTrustedMessage(
            "NAGAD",
            "Payment Received. Amount: Tk 1,200.00 Customer: 01612345678 TxnID: 7XK2M9QP Balance: Tk 5,000.00 17/12/2026 11:00",
        )!!
        assertEquals(TrustedSmsFilter.NAGAD_PAYMENT_CODE, payment.paymentMethodCode)
        assertEquals("1200.00", payment.amount)

        val sendMoney = TrustedSmsFilter.parseTrustedMessage(
            "NAGAD",
            "Money Received. Amount: Tk 300.00 Sender: 01512345678 Ref: N/A TxnID: 73ABCD12 Balance: Tk 900.00 17/12/2026 09:30",
        )!!
        assertEquals(TrustedSmsFilter.NAGAD_SEND_MONEY_CODE, sendMoney.paymentMethodCode)
        assertEquals("73ABCD12", sendMoney.trxId)
        // The "N/A" placeholder after Ref is dropped, which leaves reference null.
        assertNull(sendMoney.reference)
    }

    @Test
    fun untrustedSendersAndBrokenTextsAreNotParsed() {
        // Sender ids match exactly, case included.
        assertNull(TrustedSmsFilter.parseTrustedMessage("BKASH", TestApp.bkashPayment()))
        // A phone-number sender is rejected even when the text is valid.
        assertNull(TrustedSmsFilter.parseTrustedMessage("01712345678", TestApp.bkashPayment()))
        // A payment amount must use lakh grouping; "123,456" does not.
        assertNull(TrustedSmsFilter.parseTrustedMessage("bKash", TestApp.bkashPayment(amount = "123,456")))
        // A text with no TrxID and no valid phone number does not parse, even from a trusted
        // sender.
        assertNull(TrustedSmsFilter.parseTrustedMessage("bKash", "You have received payment Tk 500 from someone"))
        // One sender id maps to two methods, payment and send money.
        assertEquals(2, TrustedSmsFilter.findPaymentMethodsBySender("NAGAD").size)
    }
}
