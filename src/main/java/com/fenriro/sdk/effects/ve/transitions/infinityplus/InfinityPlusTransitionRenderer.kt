package com.fenriro.sdk.effects.ve.transitions.infinityplus

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.transitions.zoomThroughShader

/**
 * Endless zoom in: through the picture into mirrored copies of it.
 */
class InfinityPlusTransitionRenderer(size: Size, duration: Float) : ShaderEffectRenderer(zoomThroughShader(true), size, duration)
