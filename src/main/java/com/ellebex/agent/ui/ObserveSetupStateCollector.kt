/*
 * Draws either the setup form or the status screen from each SetupState, chosen by isEditing. In
 * edit mode it fills the four credential fields, offers the back arrow and cancel button only once
 * credentials exist, reflects saving progress and colours the validation message. Otherwise it
 * toggles the status cards for configured versus unconfigured devices. It writes straight into
 * MainActivity's binding, so it has to be collected on the main thread.
 */
package com.ellebex.agent.ui

import android.view.View

import androidx.core.content.ContextCompat

import com.ellebex.agent.R

import kotlinx.coroutines.flow.FlowCollector

/**
 * Renders the setup state collected in MainActivity.observeState.
 */
internal class ObserveSetupStateCollector(
    private val activity: MainActivity
) : FlowCollector<SetupState> {

    override suspend fun emit(state: SetupState) {
        if (state.isEditing) {
            activity.showSetupScreen()

            // The back arrow and its cancelEdit handler are only set when a configuration already
            // exists to return to; first-time setup clears the icon.
            if (state.isConfigured) {
                activity.binding.dashboardToolbar.setNavigationIcon(R.drawable.ic_arrow_back_24)
                activity.binding.dashboardToolbar.setNavigationOnClickListener { activity.viewModel.cancelEdit() }
            } else {
                activity.binding.dashboardToolbar.setNavigationIcon(null)
            }

            // A field the user is typing in is skipped, so a new emission does not overwrite their
            // text or move the cursor.
            if (!activity.binding.setupBaseUrlInput.hasFocus()) {
                activity.binding.setupBaseUrlInput.setText(state.baseUrl)
            }
            if (!activity.binding.setupDeviceIdInput.hasFocus()) {
                activity.binding.setupDeviceIdInput.setText(state.deviceId)
            }
            if (!activity.binding.setupApiKeyInput.hasFocus()) {
                activity.binding.setupApiKeyInput.setText(state.deviceKey)
            }
            if (!activity.binding.setupSigningSecretInput.hasFocus()) {
                activity.binding.setupSigningSecretInput.setText(state.signingSecret)
            }

            activity.binding.setupCancelBtn.visibility =
                if (state.isConfigured) View.VISIBLE else View.GONE

            activity.updateSaveButtonLoadingState(state.isSaving)

            val validation = state.statusMessage
            activity.binding.setupValidationText.text = validation.orEmpty()
            if (validation != null) {
                // Success is judged by the text alone: only a message starting with "Connected" is
                // green, and every other message is red.
                val isSuccess = validation.startsWith("Connected")
                val colorRes = if (isSuccess) R.color.green_accent else R.color.red_accent
                activity.binding.setupValidationText.setTextColor(ContextCompat.getColor(activity, colorRes))
            }
        } else {
            activity.showStatusScreen()
            activity.binding.statusNoCredentialsCard.visibility =
                if (state.isConfigured) View.GONE else View.VISIBLE
            activity.binding.statusConnectBtn.visibility =
                if (state.isConfigured) View.GONE else View.VISIBLE
            activity.binding.statusDashboardContent.visibility =
                if (state.isConfigured) View.VISIBLE else View.GONE
        }
    }
}
