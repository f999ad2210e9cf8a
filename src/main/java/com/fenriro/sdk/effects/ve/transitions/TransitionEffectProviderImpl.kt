package com.fenriro.sdk.effects.ve.transitions

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.ext.getResourceByName
import com.fenriro.sdk.effects.ve.R
import com.fenriro.sdk.effects.ve.VideoEffect

/**
 * Instantiates EffectDrawable inherited from BaseTransitionEffectDrawable
 * and supporting constructors whose parameters are all float values of transition duration.
 *
 * @param context context to get icon and text resources
 * @param duration transition duration in seconds
 * @param effect the [VideoEffect] to instantiate
 */
@Keep
class TransitionEffectProviderImpl(
    context: Context,
    private val duration: Float,
    private val effect: VideoEffect<out BaseTransitionEffectDrawable>,
) : TransitionEffectProvider<EffectDrawable> {

    override val clazz: Class<out EffectDrawable> = effect.clazz

    /**
     * Resource names are built from resourceIdentifier; when lookup returns null, the generic
     * effect icon or empty-name string is used.
     */
    @DrawableRes
    override val thumbRes: Int = context.getResourceByName(
        "ic_transition_thumb_" + effect.resourceIdentifier, "drawable"
    ) ?: R.drawable.ic_effect
    @DrawableRes
    override val iconRes: Int = context.getResourceByName(
        "ic_transition_" + effect.resourceIdentifier, "drawable"
    ) ?: R.drawable.ic_effect
    @StringRes
    override val titleRes: Int = context.getResourceByName(
        "transition_effect_" + effect.resourceIdentifier, "string"
    ) ?: R.string.editor_effect_empty_name

    override val id: String = effect.resourceIdentifier

    override fun provide(): EffectDrawable {
        // Only the first public constructor is used, and reflection does not fix its order among
        // several.
        return effect.clazz.constructors.first().let {
            // Any non-Float parameter throws IllegalArgumentException; a zero-argument constructor
            // passes and receives no duration.
            require(it.parameterTypes.all { arg -> arg == Float::class.java }) { "Not supported constructor!" }
            // Every parameter gets the same value, so (Float, Float) is called with (duration,
            // duration).
            it.newInstance(*it.parameterTypes.map { duration }.toTypedArray())
        } as EffectDrawable
    }
}
