/*
 * Turns the server's status strings for an uploaded SMS into notification decisions and
 * user-facing text. shouldNotify and isCritical are set lookups that SmsStatusNotifier uses to
 * decide whether to post and on which channel, while titleFor and detailFor supply the title and
 * body wording. notificationBody picks the match status over the plain status and puts the parsed
 * transaction ID in front. Values without their own branch, and null, get generic "pending"
 * wording.
 */
package com.ellebex.agent.sync

import com.ellebex.agent.storage.OutboundSmsEvent

object SmsServerStatus {
    const val RECEIVED = "RECEIVED"
    const val PARSED = "PARSED"
    const val MATCH_PENDING = "MATCH_PENDING"
    const val MATCHED = "MATCHED"
    const val DUPLICATE = "DUPLICATE"
    const val REVIEW_REQUIRED = "REVIEW_REQUIRED"
    const val MANUALLY_RESOLVED = "MANUALLY_RESOLVED"
    const val DELIVERED = "DELIVERED"
    const val FAILED = "FAILED"
    const val UNPARSED = "UNPARSED"
    const val REJECTED = "REJECTED"
    const val PENDING = "PENDING"
    const val EXPIRED = "EXPIRED"

    /**
     * The critical set is a subset of the important set, so MATCHED is the only status that
     * notifies without being critical.
     */
    private val importantStatuses = setOf(MATCHED, FAILED, UNPARSED, REJECTED)
    private val criticalStatuses = setOf(FAILED, UNPARSED, REJECTED)

    /**
     * Null is never in the set, so a missing status never notifies.
     */
    fun shouldNotify(status: String?): Boolean = status in importantStatuses

    fun isCritical(status: String?): Boolean = status in criticalStatuses

    /**
     * Null counts as still processing, since it means the server has reported nothing yet.
     */
    fun isStillProcessing(status: String?): Boolean = status == null ||
        status == RECEIVED ||
        status == PARSED ||
        status == MATCH_PENDING ||
        status == PENDING

    /**
     * DELIVERED has no branch here or in detailFor, so it shares the else text with null and
     * unknown values.
     */
    fun titleFor(status: String?): String = when (status) {
        MATCHED -> "Payment matched"
        FAILED -> "Server failed"
        REJECTED -> "Rejected"
        UNPARSED -> "Unparseable SMS"
        DUPLICATE -> "Duplicate TXN"
        EXPIRED -> "Expired"
        MATCH_PENDING, REVIEW_REQUIRED -> "Needs review"
        MANUALLY_RESOLVED -> "Payment resolved"
        RECEIVED -> "Received by server"
        PARSED -> "Parsed by server"
        PENDING -> "Match pending"
        else -> "Server status pending"
    }

    fun detailFor(status: String?, failureReason: String?, rejectionReason: String?): String = when (status) {
        MATCHED -> "The server matched this SMS to a payment."
        // Only this one reason gets custom wording; any other reason is humanized, so
        // "invalid_amount" becomes "Failed on server: Invalid amount".
        FAILED -> if (failureReason == "payment_method_not_allowed") {
            "Failed on server: this payment method is no longer allowed by the provider owner. Refresh Payment Methods."
        } else {
            failureReason?.let { "Failed on server: ${humanize(it)}" } ?: "Failed on server"
        }
        UNPARSED -> "The server could not parse this SMS as a supported payment receipt."
        // The rejection reason is shown as sent, without humanizing, and a null reason leaves just
        // "Rejected".
        REJECTED -> "Rejected${rejectionReason?.let { ": $it" }.orEmpty()}"
        PENDING -> "Delivered to server. Waiting for a matching payment intent."
        EXPIRED -> "No matching payment intent was found within 24 hours."
        DUPLICATE -> "This transaction ID was already captured; only the first valid SMS is used."
        RECEIVED -> "The server accepted the SMS and is processing it."
        PARSED -> "The server parsed the SMS and is matching it."
        MATCH_PENDING, REVIEW_REQUIRED -> "The server needs review before this SMS can be matched."
        MANUALLY_RESOLVED -> "The SMS was manually resolved on the server."
        else -> "Waiting for the server to process this SMS."
    }

    fun notificationBody(event: OutboundSmsEvent): String {
        val txnPrefix = event.parsedTrxId?.let { "TrxID $it. " }.orEmpty()
        // This uses the same status choice as SmsStatusNotifier, so the title and body describe
        // the same status.
        val status = event.serverMatchStatus ?: event.serverStatus
        return txnPrefix + detailFor(status, event.serverFailureReason, event.serverRejectionReason)
    }

    private fun humanize(value: String): String = value
        .replace('_', ' ')
        .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
}
