/*
 * Signals the UI acts on: show a message, or switch screens.
 */
package com.ellebex.agent.ui

sealed class UiEvent {
    data class ShowMessage(val message: String) : UiEvent()
    object NavigateToSetup : UiEvent()
    object NavigateToStatus : UiEvent()
}
