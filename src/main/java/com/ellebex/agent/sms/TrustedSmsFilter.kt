/*
 * Recognises payment-notification SMS texts from two mobile-money senders and pulls out amount,
 * customer phone, transaction ID, optional reference and the message timestamp. Each
 * PaymentMethodDefinition links a set of sender names to an ordered list of regex templates.
 * parseTrustedMessage selects methods by exact sender match, and parseMessage tries their
 * templates in order against the trimmed text. The first template that matches builds the result.
 * All definitions are immutable values built once when the object initialises, so callers share
 * them without setup.
 */
package com.ellebex.agent.sms

object TrustedSmsFilter {
    /**
     * Senders are compared with exact, case-sensitive set membership, so a sender reported as
     * "BKASH" or "Nagad" matches no method.
     */
    const val BKASH_SENDER = "bKash"
    const val NAGAD_SENDER = "NAGAD"

    /**
     * Each method has a code, a display name and one or more template IDs; all three are copied
     * verbatim into every ParsedPaymentMatch it produces.
     */
    const val BKASH_PAYMENT_CODE = "BKASH_PAYMENT"
    const val BKASH_PAYMENT_NAME = "bKash Payment"
    const val BKASH_PAYMENT_TEMPLATE_WITH_REF = "BKASH_PAYMENT_WITH_REF"
    const val BKASH_PAYMENT_TEMPLATE_NO_REF = "BKASH_PAYMENT_NO_REF"

    const val BKASH_SEND_MONEY_CODE = "BKASH_SEND_MONEY"
    const val BKASH_SEND_MONEY_NAME = "bKash Send Money"
    const val BKASH_SEND_MONEY_TEMPLATE_WITH_REF = "BKASH_SEND_MONEY_WITH_REF"
    const val BKASH_SEND_MONEY_TEMPLATE_NO_REF = "BKASH_SEND_MONEY_NO_REF"

    const val NAGAD_PAYMENT_CODE = "NAGAD_PAYMENT"
    const val NAGAD_PAYMENT_NAME = "Nagad Payment"
    const val NAGAD_PAYMENT_TEMPLATE = "NAGAD_PAYMENT_RECEIVED"

    const val NAGAD_SEND_MONEY_CODE = "NAGAD_SEND_MONEY"
    const val NAGAD_SEND_MONEY_NAME = "Nagad Send Money"
    const val NAGAD_SEND_MONEY_TEMPLATE = "NAGAD_SEND_MONEY_RECEIVED"

    /**
     * Accepts either a plain digit run or comma grouping whose last group has three digits and
     * earlier groups two, plus optional two decimals. For example "1,23,456.50" matches as "1" +
     * ",23" + ",456" + ".50", while "123,456" fails because the leading group may hold at most two
     * digits.
     */
    private const val MONEY_PATTERN = "(?:\\d+|\\d{1,2}(?:,\\d{2})*,\\d{3})(?:\\.\\d{2})?"
    /**
     * Looser than MONEY_PATTERN: any run of digits and commas is accepted, so "123,456" matches
     * here; commas are removed afterwards by normalizeMoney.
     */
    private const val SEND_MONEY_PATTERN = "[\\d,]+(?:\\.\\d{2})?"

    /**
     * parseMatch reads capture groups by index, so adding, removing or reordering capturing groups
     * in pattern requires updating the matching lambda.
     */
    data class PaymentTemplate(
        val id: String,
        val pattern: Regex,
        val parseMatch: (MatchResult) -> ParsedPaymentMatch
    )

    data class PaymentMethodDefinition(
        val code: String,
        val displayName: String,
        val trustedSenders: Set<String>,
        val templates: List<PaymentTemplate>
    )

    /**
     * amount is kept as a comma-free string, not a number, and smsTimestamp is the raw "nn/nn/nnnn
     * nn:nn" text as matched, with no date parsing.
     */
    data class ParsedPaymentMatch(
        val paymentMethodCode: String,
        val paymentMethodName: String,
        val templateId: String,
        val trxId: String,
        val reference: String? = null,
        val customerPhone: String? = null,
        val amount: String? = null,
        val smsTimestamp: String? = null
    )

    /**
     * The WITH_REF template is listed first; a message lacking the "Ref ..." segment fails it and
     * falls through to NO_REF. Fee and balance are matched but not captured, so groups are amount,
     * phone (01 plus nine digits), reference, TrxID and timestamp. The lazy reference group
     * stretches until ". Fee Tk" can follow, so a reference containing periods still parses.
     * IGNORE_CASE also lets the TrxID class accept lowercase letters.
     */
    private val bkashPaymentMethod = PaymentMethodDefinition(
        code = BKASH_PAYMENT_CODE,
        displayName = BKASH_PAYMENT_NAME,
        trustedSenders = setOf(BKASH_SENDER),
        templates = listOf(
            PaymentTemplate(
                id = BKASH_PAYMENT_TEMPLATE_WITH_REF,
                pattern = Regex(
                    "^You have received payment Tk\\s*($MONEY_PATTERN)\\s*from\\s*(01\\d{9})\\.\\s*Ref\\s+(.+?)\\.\\s*Fee Tk\\s*$MONEY_PATTERN\\.\\s*Balance Tk\\s*$MONEY_PATTERN\\.\\s*TrxID\\s*([A-Z0-9]+)\\s*at\\s*(\\d{2}/\\d{2}/\\d{4}\\s+\\d{2}:\\d{2})$",
                    RegexOption.IGNORE_CASE
                ),
                parseMatch = { match ->
                    val amount = match.groupValues[1].normalizeMoney()
                    val customerPhone = match.groupValues[2]
                    val reference = match.groupValues[3].trim().takeIf { it.isNotEmpty() }
                    val trxId = match.groupValues[4]
                    val smsTimestamp = match.groupValues[5]

                    ParsedPaymentMatch(
                        paymentMethodCode = BKASH_PAYMENT_CODE,
                        paymentMethodName = BKASH_PAYMENT_NAME,
                        templateId = BKASH_PAYMENT_TEMPLATE_WITH_REF,
                        trxId = trxId,
                        reference = reference,
                        customerPhone = customerPhone,
                        amount = amount,
                        smsTimestamp = smsTimestamp
                    )
                }
            ),
            PaymentTemplate(
                id = BKASH_PAYMENT_TEMPLATE_NO_REF,
                pattern = Regex(
                    "^You have received payment Tk\\s*($MONEY_PATTERN)\\s*from\\s*(01\\d{9})\\.\\s*Fee Tk\\s*$MONEY_PATTERN\\.\\s*Balance Tk\\s*$MONEY_PATTERN\\.\\s*TrxID\\s*([A-Z0-9]+)\\s*at\\s*(\\d{2}/\\d{2}/\\d{4}\\s+\\d{2}:\\d{2})$",
                    RegexOption.IGNORE_CASE
                ),
                parseMatch = { match ->
                    val amount = match.groupValues[1].normalizeMoney()
                    val customerPhone = match.groupValues[2]
                    val trxId = match.groupValues[3]
                    val smsTimestamp = match.groupValues[4]

                    ParsedPaymentMatch(
                        paymentMethodCode = BKASH_PAYMENT_CODE,
                        paymentMethodName = BKASH_PAYMENT_NAME,
                        templateId = BKASH_PAYMENT_TEMPLATE_NO_REF,
                        trxId = trxId,
                        reference = null,
                        customerPhone = customerPhone,
                        amount = amount,
                        smsTimestamp = smsTimestamp
                    )
                }
            )
        )
    )

    // Matches bKash Send Money structure with and without ref field
    private val bkashSendMoneyMethod = PaymentMethodDefinition(
        code = BKASH_SEND_MONEY_CODE,
        displayName = BKASH_SEND_MONEY_NAME,
        trustedSenders = setOf(BKASH_SENDER),
        templates = listOf(
            PaymentTemplate(
                id = BKASH_SEND_MONEY_TEMPLATE_WITH_REF,
                pattern = Regex(
                    "^You have received Tk\\s*($SEND_MONEY_PATTERN)\\s*from\\s*(01\\d{9})\\.\\s*Ref\\s+(.+?)\\.\\s*Fee Tk\\s*$SEND_MONEY_PATTERN\\.\\s*Balance Tk\\s*$SEND_MONEY_PATTERN\\.\\s*TrxID\\s*([A-Z0-9]+)\\s*at\\s*(\\d{2}/\\d{2}/\\d{4}\\s+\\d{2}:\\d{2})$",
                    RegexOption.IGNORE_CASE
                ),
                parseMatch = { match ->
                    val amount = match.groupValues[1].normalizeMoney()
                    val customerPhone = match.groupValues[2]
                    val reference = match.groupValues[3].trim().takeIf { it.isNotEmpty() }
                    val trxId = match.groupValues[4]
                    val smsTimestamp = match.groupValues[5]

                    ParsedPaymentMatch(
                        paymentMethodCode = BKASH_SEND_MONEY_CODE,
                        paymentMethodName = BKASH_SEND_MONEY_NAME,
                        templateId = BKASH_SEND_MONEY_TEMPLATE_WITH_REF,
                        trxId = trxId,
                        reference = reference,
                        customerPhone = customerPhone,
                        amount = amount,
                        smsTimestamp = smsTimestamp
                    )
                }
            ),
            PaymentTemplate(
                id = BKASH_SEND_MONEY_TEMPLATE_NO_REF,
                pattern = Regex(
                    "^You have received Tk\\s*($SEND_MONEY_PATTERN)\\s*from\\s*(01\\d{9})\\.\\s*Fee Tk\\s*$SEND_MONEY_PATTERN\\.\\s*Balance Tk\\s*$SEND_MONEY_PATTERN\\.\\s*TrxID\\s*([A-Z0-9]+)\\s*at\\s*(\\d{2}/\\d{2}/\\d{4}\\s+\\d{2}:\\d{2})$",
                    RegexOption.IGNORE_CASE
                ),
                parseMatch = { match ->
                    val amount = match.groupValues[1].normalizeMoney()
                    val customerPhone = match.groupValues[2]
                    val trxId = match.groupValues[3]
                    val smsTimestamp = match.groupValues[4]

                    ParsedPaymentMatch(
                        paymentMethodCode = BKASH_SEND_MONEY_CODE,
                        paymentMethodName = BKASH_SEND_MONEY_NAME,
                        templateId = BKASH_SEND_MONEY_TEMPLATE_NO_REF,
                        trxId = trxId,
                        reference = null,
                        customerPhone = customerPhone,
                        amount = amount,
                        smsTimestamp = smsTimestamp
                    )
                }
            )
        )
    )

    /**
     * Fields here are separated only by whitespace after labels such as "Customer:", not by
     * periods, and this template has no reference group, so reference is always null.
     */
    private val nagadPaymentMethod = PaymentMethodDefinition(
        code = NAGAD_PAYMENT_CODE,
        displayName = NAGAD_PAYMENT_NAME,
        trustedSenders = setOf(NAGAD_SENDER),
        templates = listOf(
            PaymentTemplate(
                id = NAGAD_PAYMENT_TEMPLATE,
                pattern = Regex(
                    "^Payment Received\\.\\s*Amount:\\s*Tk\\s*($SEND_MONEY_PATTERN)\\s*Customer:\\s*(01\\d{9})\\s*TxnID:\\s*([A-Z0-9]+)\\s*Balance:\\s*Tk\\s*$SEND_MONEY_PATTERN\\s*(\\d{2}/\\d{2}/\\d{4}\\s+\\d{2}:\\d{2})$",
                    RegexOption.IGNORE_CASE
                ),
                parseMatch = { match ->
                    val amount = match.groupValues[1].normalizeMoney()
                    val customerPhone = match.groupValues[2]
                    val trxId = match.groupValues[3]
                    val smsTimestamp = match.groupValues[4]

                    ParsedPaymentMatch(
                        paymentMethodCode = NAGAD_PAYMENT_CODE,
                        paymentMethodName = NAGAD_PAYMENT_NAME,
                        templateId = NAGAD_PAYMENT_TEMPLATE,
                        trxId = trxId,
                        reference = null,
                        customerPhone = customerPhone,
                        amount = amount,
                        smsTimestamp = smsTimestamp
                    )
                }
            )
        )
    )

    /**
     * The Ref segment is optional; when it is absent, groupValues[3] is an empty string, which
     * normalizeReference turns into null. For example "Ref: N/A" also yields null, while "Ref:
     * inv42" yields "inv42".
     */
    private val nagadSendMoneyMethod = PaymentMethodDefinition(
        code = NAGAD_SEND_MONEY_CODE,
        displayName = NAGAD_SEND_MONEY_NAME,
        trustedSenders = setOf(NAGAD_SENDER),
        templates = listOf(
            PaymentTemplate(
                id = NAGAD_SEND_MONEY_TEMPLATE,
                pattern = Regex(
                    "^Money Received\\.\\s*Amount:\\s*Tk\\s*($SEND_MONEY_PATTERN)\\s*Sender:\\s*(01\\d{9})\\s*(?:Ref:\\s*(.*?)\\s*)?TxnID:\\s*([A-Z0-9]+)\\s*Balance:\\s*Tk\\s*$SEND_MONEY_PATTERN\\s*(\\d{2}/\\d{2}/\\d{4}\\s+\\d{2}:\\d{2})$",
                    RegexOption.IGNORE_CASE
                ),
                parseMatch = { match ->
                    // Group 1: amount, Group 2: sender, Group 3: reference (optional), Group 4: trxId, Group 5: timestamp
                    val amount = match.groupValues[1].normalizeMoney()
                    val customerPhone = match.groupValues[2]
                    val reference = match.groupValues[3].normalizeReference()
                    val trxId = match.groupValues[4]
                    val smsTimestamp = match.groupValues[5]

                    ParsedPaymentMatch(
                        paymentMethodCode = NAGAD_SEND_MONEY_CODE,
                        paymentMethodName = NAGAD_SEND_MONEY_NAME,
                        templateId = NAGAD_SEND_MONEY_TEMPLATE,
                        trxId = trxId,
                        reference = reference,
                        customerPhone = customerPhone,
                        amount = amount,
                        smsTimestamp = smsTimestamp
                    )
                }
            )
        )
    )

    /**
     * Order matters: both bKash methods share one sender, so lookups by "bKash" return the payment
     * method before the send-money method. Their texts differ ("received payment Tk" versus
     * "received Tk"), so at most one of them parses a given message.
     */
    private val paymentMethods = listOf(
        bkashPaymentMethod,
        bkashSendMoneyMethod,
        nagadPaymentMethod,
        nagadSendMoneyMethod
    )

    private fun String.normalizeMoney(): String {
        // Only strips commas; decimals and digits are untouched, e.g. "1,23,456.50" becomes
        // "123456.50".
        return replace(",", "")
    }

    private fun String.normalizeReference(): String? {
        val value = trim()
        // Returns null for blank text or for "N/A" and "NA" in any case; any other value comes
        // back trimmed.
        return value.takeIf { it.isNotEmpty() && !it.equals("N/A", ignoreCase = true) && !it.equals("NA", ignoreCase = true) }
    }

    /**
     * Returns the shared list itself, typed as a read-only List.
     */
    fun supportedPaymentMethods(): List<PaymentMethodDefinition> = paymentMethods

    fun supportedPaymentMethodCodes(): Set<String> {
        // With the four definitions above this yields four distinct codes.
        return paymentMethods.map { it.code }.toSet()
    }

    fun findPaymentMethodBySender(sender: String): PaymentMethodDefinition? {
        // Returns only the first method for the sender; for "bKash" this is always the payment
        // method, never send money, so callers needing every candidate should use
        // findPaymentMethodsBySender.
        return paymentMethods.firstOrNull { sender in it.trustedSenders }
    }

    fun findPaymentMethodsBySender(sender: String): List<PaymentMethodDefinition> {
        // An unknown or differently cased sender gives an empty list.
        return paymentMethods.filter { sender in it.trustedSenders }
    }

    /**
     * Messages are parsed only for the sender's own methods; an unmatched sender returns null
     * without running any regex.
     */
    fun parseTrustedMessage(sender: String, message: String): ParsedPaymentMatch? {
        // The return inside this inline forEach exits parseTrustedMessage with the first
        // successful parse, so later methods are not tried.
        findPaymentMethodsBySender(sender).forEach { method ->
            parseMessage(method, message)?.let { return it }
        }
        // Reached when the sender is unknown or no template of any of its methods matched.
        return null
    }

    fun parseMessage(method: PaymentMethodDefinition, message: String): ParsedPaymentMatch? {
        // Templates are tried in list order, and each matchEntire call requires the whole trimmed
        // message to fit. Leading and trailing whitespace is dropped by trim, while line breaks
        // inside the text are absorbed by the patterns' \s* parts.
        method.templates.forEach { template ->
            val match = template.pattern.matchEntire(message.trim())
            if (match != null) {
                // The first matching template wins; its parseMatch result is returned without
                // trying later templates.
                return template.parseMatch(match)
            }
        }
        // Null means no template of this method fits the message, regardless of sender.
        return null
    }
}
