package com.fenriro.sdk.veui.domain

import android.content.Context
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.graphics.ColorUtils
import com.fenriro.sdk.ve.effects.TimedEffect

/**
 * Makes the view that stands for an effect on the effects timeline, as wide as the effect lasts
 * (its duration times timeMsPerPixel, which turns milliseconds into pixels), and its colours.
 */
interface TimelineViewProvider {

    fun provideView(context: Context, effect: TimedEffect, timeMsPerPixel: Double): View

    /** Brings a view made by provideView for previousEffect up to date with newEffect. */
    fun updateView(view: View, newEffect: TimedEffect, previousEffect: TimedEffect, timeMsPerPixel: Double)

    /** The colour of the effect's block, with the given alpha (0..255). */
    fun provideBackgroundColor(context: Context, timedEffect: TimedEffect, alpha: Int, editorV2: Boolean): Int

    /** The frame drawn around the selected effect's block. */
    @DrawableRes
    fun provideBackgroundOutlineResource(view: View): Int

    /** This colour with its alpha replaced. */
    fun Int.mutateColor(alpha: Int): Int = ColorUtils.setAlphaComponent(this, alpha.coerceIn(0, 255))
}
