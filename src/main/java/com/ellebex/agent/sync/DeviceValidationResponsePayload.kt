package com.ellebex.agent.sync

import com.squareup.moshi.Json

/**
 * A response without "allowedPaymentMethods" allows none.
 */
data class DeviceValidationResponsePayload(
    @Json(name = "valid") val valid: Boolean,
    @Json(name = "allowedPaymentMethods") val allowedPaymentMethods: List<String> = emptyList(),
)
