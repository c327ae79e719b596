package com.ellebex.agent.sync

/**
 * Stored by name in the config store, so a renamed constant reads back as CHECKING.
 */
enum class ServerConnectionStatus { ONLINE, OFFLINE, AUTH_FAILED, CHECKING }
