package com.ellebex.agent.sync

import com.squareup.moshi.Json

/**
 * Body of POST /v1/devices/validate.
 */
data class DeviceValidationPayload(
    @Json(name = "deviceId") val deviceId: String,
    @Json(name = "clientInstanceId") val clientInstanceId: String,
    @Json(name = "phoneIdentifier") val phoneIdentifier: String,
    @Json(name = "deviceBrand") val deviceBrand: String?,
    @Json(name = "manufacturer") val manufacturer: String?,
    @Json(name = "androidVersion") val androidVersion: String?,
    @Json(name = "appVersion") val appVersion: String?,
    @Json(name = "networkType") val networkType: String?,
)
