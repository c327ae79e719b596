package com.ellebex.agent.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Supplies the activity's ViewModelStore for the viewModels delegate.
 */
class ViewModelStoreProducer(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    /**
     * Looked up when invoked rather than at construction, matching the lazy viewModels delegate.
     */
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
