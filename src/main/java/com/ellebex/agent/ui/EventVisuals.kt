/*
 * Holds what a status row needs to draw itself: two text labels, one icon drawable and four color
 * resource IDs.
 */
package com.ellebex.agent.ui

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

data class EventVisuals(
    val title: String,
    val chipLabel: String,
    @DrawableRes val iconRes: Int,
    @ColorRes val cardColorRes: Int,
    @ColorRes val strokeColorRes: Int,
    @ColorRes val chipColorRes: Int,
    @ColorRes val iconDarkColorRes: Int
)
