package com.fenriro.sdk.effects.ve.transitions.rotationplus

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.transitions.rotationShader

/**
 * One counter-clockwise turn, pulling back over mirrored copies while it turns.
 */
class RotationPlusTransitionRenderer(size: Size, duration: Float) : ShaderEffectRenderer(rotationShader(1F, 0.6F), size, duration)
