package com.ellebex.agent.sync

sealed class DeviceValidationResult {
    data class Success(val allowedPaymentMethodCodes: Set<String>) : DeviceValidationResult()
    data class TransientError(val message: String, val httpCode: Int? = null) : DeviceValidationResult()
    data class PermanentError(val message: String, val httpCode: Int) : DeviceValidationResult()
}
