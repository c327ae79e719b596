package com.ellebex.agent

import android.app.Application
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManagerHolder
import javax.inject.Inject

/**
 * The app's Hilt root. It carries no @HiltAndroidApp: SmsAgentApplication_HiltComponents and
 * SmsAgentApplication_GeneratedInjector are the app's own, and Hilt would generate a second
 * injector. So it builds the component from SmsAgentApplication_HiltComponents itself and injects
 * itself through that injector; WorkManager gets its workers from the injected factory.
 */
class SmsAgentApplication : Application(), GeneratedComponentManagerHolder, Configuration.Provider {
    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    private val componentManager = ApplicationComponentManager {
        DaggerSmsAgentApplication_HiltComponents_SingletonC.builder()
            .applicationContextModule(ApplicationContextModule(this))
            .build()
    }

    override fun componentManager(): ApplicationComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate() {
        (generatedComponent() as SmsAgentApplication_GeneratedInjector).injectSmsAgentApplication(this)
        super.onCreate()
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()
}
