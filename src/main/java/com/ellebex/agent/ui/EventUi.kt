/*
 * Turns stored outbound SMS events into display values: status labels with icon and color
 * resources, readable timestamps, a masked API key and a shortened server URL. The server-reported
 * status is tried first, and the local delivery status is used when the chosen server string is
 * null or not recognized. All timestamps print in one fixed zone and locale, so output does not
 * change with device settings.
 */
package com.ellebex.agent.ui

import android.net.Uri
import com.ellebex.agent.R
import com.ellebex.agent.storage.DeliveryStatus
import com.ellebex.agent.storage.OutboundSmsEvent
import com.ellebex.agent.sync.SmsServerStatus
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Fixed zone, so an instant at 18:30:00 UTC prints as 00:30:00 on the next day, six hours ahead,
 * whatever the device zone is.
 */
private val bangladeshZone: ZoneId = ZoneId.of("Asia/Dhaka")

/**
 * Locale.US keeps the month abbreviation in English, and HH is the 24-hour clock.
 */
private val displayTimestampFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss", Locale.US).withZone(bangladeshZone)

/**
 * The when has no else, so it covers every DeliveryStatus value, and a new value will not compile
 * until a branch is added here.
 */
fun eventVisualsForStatus(status: DeliveryStatus): EventVisuals =
    when (status) {
        // Argument order in every branch is title, chip label, icon, then card, stroke, chip and
        // icon colors.
        DeliveryStatus.DELIVERED -> EventVisuals(
            "Sent",
            "Sent",
            R.drawable.ic_check_circle_24,
            R.color.event_success_surface,
            R.color.event_success_stroke,
            R.color.event_success_chip,
            R.color.event_success_icon
        )

        DeliveryStatus.FAILED -> EventVisuals(
            "Delivery Failed",
            "Failed",
            R.drawable.ic_error_24,
            R.color.event_error_surface,
            R.color.event_error_stroke,
            R.color.event_error_chip,
            R.color.event_error_icon
        )

        DeliveryStatus.IN_FLIGHT -> EventVisuals(
            "Sending",
            "Sending",
            R.drawable.ic_schedule_24,
            R.color.event_warning_surface,
            R.color.event_warning_stroke,
            R.color.event_warning_chip,
            R.color.event_warning_icon
        )

        // Both statuses share the pending icon and colors; only the text differs, "Pending" or
        // "Queued".
        DeliveryStatus.PENDING,
        DeliveryStatus.ACCEPTED_FIRST_SEEN -> EventVisuals(
            if (status == DeliveryStatus.PENDING) "Pending" else "Queued",
            if (status == DeliveryStatus.PENDING) "Pending" else "Queued",
            R.drawable.ic_schedule_24,
            R.color.event_pending_surface,
            R.color.event_pending_stroke,
            R.color.event_pending_chip,
            R.color.event_pending_icon
        )

        // This branch and the three below share the block icon and neutral colors and differ only
        // in their text.
        DeliveryStatus.SPAM_UNTRUSTED_SENDER -> EventVisuals(
            "Spam / Ignored",
            "Spam/Ignored",
            R.drawable.ic_block_24,
            R.color.event_neutral_surface,
            R.color.event_neutral_stroke,
            R.color.event_neutral_chip,
            R.color.event_neutral_icon
        )

        DeliveryStatus.IGNORED -> EventVisuals(
            "Ignored",
            "Ignored",
            R.drawable.ic_block_24,
            R.color.event_neutral_surface,
            R.color.event_neutral_stroke,
            R.color.event_neutral_chip,
            R.color.event_neutral_icon
        )

        DeliveryStatus.IGNORED_UNPARSEABLE -> EventVisuals(
            "Unparseable",
            "Unparseable",
            R.drawable.ic_block_24,
            R.color.event_neutral_surface,
            R.color.event_neutral_stroke,
            R.color.event_neutral_chip,
            R.color.event_neutral_icon
        )

        DeliveryStatus.IGNORED_DUPLICATE_TRXID -> EventVisuals(
            "Duplicate Ignored",
            "Duplicate Ignored",
            R.drawable.ic_block_24,
            R.color.event_neutral_surface,
            R.color.event_neutral_stroke,
            R.color.event_neutral_chip,
            R.color.event_neutral_icon
        )
    }

/**
 * Matches the exact, case-sensitive server string; null or any other value returns null, which
 * toEventVisuals reads as a signal to use the local status.
 */
fun eventVisualsForServerStatus(serverStatus: String?): EventVisuals? =
    when (serverStatus) {
        "PENDING" -> EventVisuals(
            "Delivered",
            "Pending",
            R.drawable.ic_schedule_24,
            R.color.event_pending_surface,
            R.color.event_pending_stroke,
            R.color.event_pending_chip,
            R.color.event_pending_icon
        )

        "MANUALLY_RESOLVED" -> EventVisuals(
            "Manually Resolved",
            "Resolved",
            R.drawable.ic_check_circle_24,
            R.color.event_success_surface,
            R.color.event_success_stroke,
            R.color.event_success_chip,
            R.color.event_success_icon
        )

        "MATCHED" -> EventVisuals(
            "Payment Matched",
            "Matched",
            R.drawable.ic_check_circle_24,
            R.color.event_matched_surface,
            R.color.event_matched_stroke,
            R.color.event_matched_chip,
            R.color.event_matched_icon
        )

        "PARSED" -> EventVisuals(
            "Server Processing",
            "Parsed",
            R.drawable.ic_schedule_24,
            R.color.event_pending_surface,
            R.color.event_pending_stroke,
            R.color.event_pending_chip,
            R.color.event_pending_icon
        )

        "MATCH_PENDING" -> EventVisuals(
            "Needs Review",
            "Review",
            R.drawable.ic_schedule_24,
            R.color.event_warning_surface,
            R.color.event_warning_stroke,
            R.color.event_warning_chip,
            R.color.event_warning_icon
        )

        "REVIEW_REQUIRED" -> EventVisuals(
            "Needs Review",
            "Review",
            R.drawable.ic_schedule_24,
            R.color.event_warning_surface,
            R.color.event_warning_stroke,
            R.color.event_warning_chip,
            R.color.event_warning_icon
        )

        "DUPLICATE" -> EventVisuals(
            "Duplicate",
            "Duplicate",
            R.drawable.ic_block_24,
            R.color.event_neutral_surface,
            R.color.event_neutral_stroke,
            R.color.event_neutral_chip,
            R.color.event_neutral_icon
        )

        "UNPARSED" -> EventVisuals(
            "Server Unparseable",
            "Unparseable",
            R.drawable.ic_error_24,
            R.color.event_error_surface,
            R.color.event_error_stroke,
            R.color.event_error_chip,
            R.color.event_error_icon
        )

        "REJECTED" -> EventVisuals(
            "Rejected",
            "Rejected",
            R.drawable.ic_error_24,
            R.color.event_error_surface,
            R.color.event_error_stroke,
            R.color.event_error_chip,
            R.color.event_error_icon
        )

        "EXPIRED" -> EventVisuals(
            "Expired",
            "Expired",
            R.drawable.ic_error_24,
            R.color.event_error_surface,
            R.color.event_error_stroke,
            R.color.event_error_chip,
            R.color.event_error_icon
        )

        "RECEIVED" -> EventVisuals(
            "Delivered to Server",
            "Server Received",
            R.drawable.ic_schedule_24,
            R.color.event_pending_surface,
            R.color.event_pending_stroke,
            R.color.event_pending_chip,
            R.color.event_pending_icon
        )

        "FAILED" -> EventVisuals(
            "Server Failed",
            "Server Failed",
            R.drawable.ic_error_24,
            R.color.event_error_surface,
            R.color.event_error_stroke,
            R.color.event_error_chip,
            R.color.event_error_icon
        )

        else -> null
    }

/**
 * serverMatchStatus wins whenever it is non-null, even if unrecognized; in that case serverStatus
 * is not tried and the local deliveryStatus decides. Example: match "MATCHED" with status
 * "RECEIVED" gives "Payment Matched".
 */
fun OutboundSmsEvent.toEventVisuals(): EventVisuals {
    return eventVisualsForServerStatus(serverMatchStatus ?: serverStatus)
        ?: eventVisualsForStatus(deliveryStatus)
}

fun formatTimestamp(ms: Long): String {
    // Zero is read as never set; negative values are still formatted.
    if (ms == 0L) return "Never"
    return displayTimestampFormatter.format(Instant.ofEpochMilli(ms))
}

fun formatTimestampText(value: String?): String {
    // Null and surrounding whitespace both reduce to a blank string here.
    val normalized = value.orEmpty().trim()
    if (normalized.isBlank()) return "--"

    // Tries an ISO-8601 instant first, then whole-number epoch milliseconds; a non-numeric or
    // overflowing string makes toLong throw, which runCatching turns into null.
    val parsedInstant = runCatching { Instant.parse(normalized) }.getOrNull()
        ?: runCatching { Instant.ofEpochMilli(normalized.toLong()) }.getOrNull()

    // Text that neither parse accepts is shown trimmed but otherwise unchanged.
    return parsedInstant?.let(displayTimestampFormatter::format) ?: normalized
}

fun maskApiKey(apiKey: String): String {
    if (apiKey.isBlank()) return "Not configured"
    // Keys of eight characters or fewer are shown in full.
    if (apiKey.length <= 8) return apiKey
    // A 12-character key ABCDEFGHIJKL shows as ABCD****IJKL.
    return "${apiKey.take(4)}****${apiKey.takeLast(4)}"
}

fun shortenUrl(baseUrl: String): String {
    if (baseUrl.isBlank()) return "Not configured"
    return runCatching {
        val uri = Uri.parse(baseUrl)
        // With no host, as in a string without a scheme, the input is returned unchanged.
        val host = uri.host ?: return@runCatching baseUrl
        // Uri.port is -1 when no port is given, so the suffix is left out.
        val port = if (uri.port > 0) ":${uri.port}" else ""
        // A root or blank path is dropped; scheme, query and fragment never appear. A URL with
        // port 8443 and path /api shows as host:8443/api.
        val path = uri.path
            ?.takeIf { it.isNotBlank() && it != "/" }
            .orEmpty()
        host + port + path
    }.getOrDefault(baseUrl)
}

fun serverStatusSummary(event: OutboundSmsEvent): String? {
    // Same precedence as toEventVisuals, but with no server status at all it returns null rather
    // than falling back to the local status.
    val status = event.serverMatchStatus ?: event.serverStatus ?: return null
    return SmsServerStatus.detailFor(
        status,
        event.serverFailureReason,
        event.serverRejectionReason
    )
}
