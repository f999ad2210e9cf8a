package com.fenriro.sdk.effects.ve.transitions

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.EffectProvider

/**
 * Creates a new transition on each [provide] call and describes it for the transition pickers.
 */
interface TransitionEffectProvider<T : EffectDrawable> : EffectProvider<T> {
    val id: String

    val clazz: Class<out T>

    @get:DrawableRes
    val thumbRes: Int

    @get:DrawableRes
    val iconRes: Int

    /** 0 means no title. */
    @get:StringRes
    val titleRes: Int
}
