package com.ellebex.agent.di

import android.content.Context
import androidx.room.Room
import com.ellebex.agent.storage.AgentDatabase
import com.ellebex.agent.storage.OutboundSmsDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AgentDatabase =
        Room.databaseBuilder(context, AgentDatabase::class.java, "sms_agent.db").build()

    @Provides
    fun provideOutboundSmsDao(database: AgentDatabase): OutboundSmsDao = database.outboundSmsDao()
}
