package com.ellebex.agent.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Supplies the activity's default ViewModel factory for the viewModels delegate.
 */
class ViewModelFactoryProducer(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    /**
     * Read when invoked, so the factory is taken from the activity when the delegate asks for it.
     */
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
