/*
 * Turns each UI event into an action on MainActivity: a short toast for a message, or a switch to
 * the status or setup screen.
 */
package com.ellebex.agent.ui

import android.widget.Toast

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects UI events for MainActivity.observeEvents.
 */
internal class ObserveEventsCollector(
    private val activity: MainActivity
) : FlowCollector<UiEvent> {

    override suspend fun emit(value: UiEvent) {
        when (value) {
            is UiEvent.ShowMessage -> Toast.makeText(activity, value.message, Toast.LENGTH_SHORT).show()
            is UiEvent.NavigateToStatus -> activity.showStatusScreen()
            is UiEvent.NavigateToSetup -> activity.showSetupScreen()
        }
    }
}
