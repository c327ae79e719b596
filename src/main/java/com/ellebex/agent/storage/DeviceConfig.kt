/*
 * Groups the server base URL, device identifiers, device key and signing secret, with no logic of
 * its own.
 */
package com.ellebex.agent.storage

data class DeviceConfig(
    val baseUrl: String,
    val deviceId: String,
    val deviceKey: String,
    val signingSecret: String,
    val clientInstanceId: String
)
