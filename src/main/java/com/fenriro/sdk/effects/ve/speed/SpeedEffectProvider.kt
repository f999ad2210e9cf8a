/*
 * Gives the picker entry for a speed effect: string, icon and colour are looked up by names built
 * from the identifier, each falling back to a shared default.
 */
package com.fenriro.sdk.effects.ve.speed

import android.content.Context
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.ext.getResourceByName
import com.fenriro.sdk.effects.ve.R
import com.fenriro.sdk.effects.ve.VideoEffect
import com.fenriro.sdk.effects.ve.VideoEffectProvider

/**
 * Creates speed effects with their default speed, through the constructor without parameters.
 */
class SpeedEffectProvider(
    context: Context,
    private val effect: VideoEffect<out BaseSpeedEffectDrawable>
) : VideoEffectProvider<EffectDrawable> {

    override val id: String = effect.resourceIdentifier

    override val clazz: Class<out EffectDrawable> = effect.clazz

    override val nameRes: Int = context.getResourceByName("time_effect_$id", "string")
        ?: R.string.editor_effect_empty_name

    override val iconRes: Int = context.getResourceByName("ic_time_effect_$id", "drawable")
        ?: R.drawable.ic_effect

    /**
     * Colour is looked up per effect as well; id rapid gives time_effect_color_rapid.
     */
    override val colorRes: Int = context.getResourceByName("time_effect_color_$id", "color")
        ?: R.color.effect_default_color

    /**
     * RapidEffect and SlowMotionEffect qualify because their only parameter has a default, so they
     * come out at 2x and 0.5x.
     */
    override fun provide(): EffectDrawable = effect.clazz.getConstructor().newInstance()
}
