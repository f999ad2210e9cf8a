/*
 * Wraps one VideoEffect as a provider. Resource ids for its name, icon and colour are looked up
 * once, at construction. provide() builds a new drawable by reflection on each call. Only the name
 * lookup maps the identifier through NAME_ALIASES first.
 */
package com.fenriro.sdk.effects.ve.visual

import android.content.Context
import android.content.res.AssetManager
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.ext.getResourceByName
import com.fenriro.sdk.effects.ve.R
import com.fenriro.sdk.effects.ve.VideoEffect
import com.fenriro.sdk.effects.ve.VideoEffectProvider

/**
 * Instantiates a visual effect through its first public constructor, which may only take
 * [AssetManager] parameters. Resources are named after the identifier ("visual_effect_<id>",
 * "ic_visual_effect_<id>", "visual_effect_color_<id>"); missing ones fall back to the generic
 * name, icon and colour.
 */
class FxEffectProvider(
    context: Context,
    private val effect: VideoEffect<out BaseVisualEffectDrawable>
) : VideoEffectProvider<EffectDrawable> {

    /**
     * Kept so provide() can pass it to every AssetManager constructor parameter.
     */
    private val assets: AssetManager = context.assets

    override val id: String = effect.resourceIdentifier

    override val clazz: Class<out EffectDrawable> = effect.clazz

    /**
     * An alias wins, so "frames2" looks up "visual_effect_frames_2"; without one the raw id is
     * used.
     */
    override val nameRes: Int = context.getResourceByName(
        "visual_effect_" + (NAME_ALIASES[id] ?: id), "string"
    ) ?: R.string.editor_effect_empty_name

    override val iconRes: Int = context.getResourceByName(
        "ic_visual_effect_$id", "drawable"
    ) ?: R.drawable.ic_effect

    override val colorRes: Int = context.getResourceByName(
        "visual_effect_color_$id", "color"
    ) ?: R.color.effect_default_color

    override fun provide(): EffectDrawable {
        // Class.getConstructors returns the public constructors in no set order, and first()
        // throws if there are none.
        val constructor = effect.clazz.constructors.first()
        // Each parameter gets the same AssetManager; a no-argument constructor yields an empty
        // array.
        val args = constructor.parameterTypes.map { type ->
            require(type == AssetManager::class.java) { "Not supported constructor!" }
            assets
        }.toTypedArray()
        // Exceptions thrown inside the constructor reach the caller wrapped by reflection.
        return constructor.newInstance(*args) as EffectDrawable
    }

    private companion object {
        /**
         * AutoCut identifiers whose string resources are named differently.
         */
        val NAME_ALIASES = mapOf(
            "electricalDiagram" to "electrical_diagram",
            "frames2" to "frames_2",
            "frames3" to "frames_3",
            "frames4" to "frames_4",
            "frames6" to "frames_6",
            "frames9" to "frames_9",
            "threeFrameWB" to "three_frame_wb",
            "threeLayerMirror" to "three_layer_mirror",
            "fromDark4" to "from_dark_4",
            "greySpin4" to "grey_spin_4",
            "randomMonochrome" to "random_monochrome",
            "blackWhiteFlash" to "black_white_flash",
            "mirror" to "mirror_new"
        )
    }
}
