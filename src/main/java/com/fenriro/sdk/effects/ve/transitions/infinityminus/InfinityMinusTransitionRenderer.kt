package com.fenriro.sdk.effects.ve.transitions.infinityminus

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.transitions.zoomThroughShader

/**
 * Endless zoom out: away from the picture over mirrored copies of it.
 */
class InfinityMinusTransitionRenderer(size: Size, duration: Float) : ShaderEffectRenderer(zoomThroughShader(false), size, duration)
