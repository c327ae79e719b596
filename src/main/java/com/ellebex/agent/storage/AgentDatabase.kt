/*
 * Declares the Room database that stores OutboundSmsEvent rows at schema version 6 and exposes its
 * DAO.
 */
package com.ellebex.agent.storage

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [OutboundSmsEvent::class],
    version = 6,
    exportSchema = true
)
abstract class AgentDatabase : RoomDatabase() {
    abstract fun outboundSmsDao(): OutboundSmsDao
}
