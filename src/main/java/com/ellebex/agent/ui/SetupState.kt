/*
 * Holds the setup form's gateway fields, credentials, and save, edit and status flags.
 */
package com.ellebex.agent.ui

data class SetupState(
    val baseUrl: String = "https://gateway.example",
    val deviceId: String = "",
    val deviceKey: String = "",
    val signingSecret: String = "",
    val isSaving: Boolean = false,
    val statusMessage: String? = null,
    val isConfigured: Boolean = false,
    val isEditing: Boolean = false
)
