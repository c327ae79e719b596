package com.ellebex.agent.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import android.util.Log
import com.ellebex.agent.storage.DeliveryStatus
import com.ellebex.agent.storage.SecureConfigStore
import com.ellebex.agent.sync.SmsQueueManager
import dagger.hilt.android.AndroidEntryPoint
import java.time.Instant
import javax.inject.Inject

/**
 * Takes each incoming SMS: joins the parts of each sender's message and decides with
 * TrustedSmsFilter and the stored payment-method policy whether it is queued or recorded as
 * ignored. The queue manager writes in its own scope, so onReceive returns at once.
 */
@AndroidEntryPoint(BroadcastReceiver::class)
class SmsReceiver : Hilt_SmsReceiver() {
    @Inject
    lateinit var queueManager: SmsQueueManager

    @Inject
    lateinit var configStore: SecureConfigStore

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return

        val parts = Telephony.Sms.Intents.getMessagesFromIntent(intent)?.filterNotNull().orEmpty()
        // A long SMS arrives as several parts from one sender, in order.
        parts.groupBy { it.originatingAddress.orEmpty() }.forEach { (sender, senderParts) ->
            val message = senderParts.joinToString("") { it.messageBody.orEmpty() }
            val receivedAt = Instant.ofEpochMilli(senderParts.first().timestampMillis)
            handleMessage(sender, message, receivedAt)
        }
    }

    private fun handleMessage(sender: String, message: String, receivedAt: Instant) {
        val senderMethods = TrustedSmsFilter.findPaymentMethodsBySender(sender)
        if (senderMethods.isEmpty()) {
            queueManager.recordIgnored(sender, message, receivedAt, DeliveryStatus.SPAM_UNTRUSTED_SENDER, "untrusted_sender:$sender")
            return
        }
        val enabledCodes = configStore.loadEnabledPaymentMethodCodes()
        if (senderMethods.none { it.code in enabledCodes }) {
            queueManager.recordIgnored(sender, message, receivedAt, DeliveryStatus.IGNORED, "payment_method_disabled:$sender")
            return
        }
        val parsed = TrustedSmsFilter.parseTrustedMessage(sender, message)
        when {
            parsed == null ->
                queueManager.recordIgnored(sender, message, receivedAt, DeliveryStatus.IGNORED_UNPARSEABLE, "no_template_matched")
            parsed.paymentMethodCode !in enabledCodes ->
                queueManager.recordIgnored(sender, message, receivedAt, DeliveryStatus.IGNORED, "payment_method_disabled:${parsed.paymentMethodCode}")
            else -> {
                Log.i(TAG, "Payment SMS from $sender trxId=${parsed.trxId}")
                queueManager.enqueue(sender, message, receivedAt, parsed)
            }
        }
    }

    companion object {
        private const val TAG = "SmsReceiver"
    }
}
