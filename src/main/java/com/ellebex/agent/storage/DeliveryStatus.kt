/*
 * Delivery outcomes. Converters stores them by name, so renaming a constant breaks existing text
 * values.
 */
package com.ellebex.agent.storage

enum class DeliveryStatus {
    PENDING,
    IN_FLIGHT,
    DELIVERED,
    FAILED,
    IGNORED,
    ACCEPTED_FIRST_SEEN,
    SPAM_UNTRUSTED_SENDER,
    IGNORED_UNPARSEABLE,
    IGNORED_DUPLICATE_TRXID
}
