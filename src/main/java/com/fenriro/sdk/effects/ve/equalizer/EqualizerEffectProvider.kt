/*
 * Builds the picker entry for one voice changer: name and icon are looked up by names built from
 * the effect's identifier, each falling back to a shared default, and provide creates a new
 * instance of the effect class.
 */
package com.fenriro.sdk.effects.ve.equalizer

import android.content.Context
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.ext.getResourceByName
import com.fenriro.sdk.effects.ve.R
import com.fenriro.sdk.effects.ve.VideoEffect
import com.fenriro.sdk.effects.ve.VideoEffectProvider

class EqualizerEffectProvider(
    context: Context,
    private val effect: VideoEffect<out BaseEqualizerEffect>
) : VideoEffectProvider<EqualizerEffect> {

    override val id: String = effect.resourceIdentifier

    override val clazz: Class<out EqualizerEffect> = effect.clazz

    /**
     * A lookup that gives null, as for an identifier with no matching string, falls back to the
     * empty name.
     */
    override val nameRes: Int = context.getResourceByName("equalizer_effect_$id", "string")
        ?: R.string.editor_effect_empty_name

    override val iconRes: Int = context.getResourceByName("ic_equalizer_effect_$id", "drawable")
        ?: R.drawable.ic_effect

    override val colorRes: Int = R.color.effect_default_color

    /**
     * Needs a public constructor without parameters, which every BaseEqualizerEffect subclass
     * shown has.
     */
    override fun provide(): EqualizerEffect = effect.clazz.getConstructor().newInstance()
}
