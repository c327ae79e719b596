/*
 * Names the time ranges that stats can be grouped by.
 */
package com.ellebex.agent.ui

enum class StatsWindow { TODAY, THIS_WEEK, THIS_MONTH, ALL_TIME }
