package com.fenriro.sdk.effects.ve

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.EffectProvider

/**
 * Creates a new effect on each [provide] call and describes it for the effect pickers.
 */
interface VideoEffectProvider<T : EffectDrawable> : EffectProvider<T> {
    /** The resource identifier of the effect, e.g. "acid_whip". */
    val id: String

    val clazz: Class<out T>

    @get:StringRes
    val nameRes: Int

    @get:DrawableRes
    val iconRes: Int

    @get:ColorRes
    val colorRes: Int
}
