package com.fenriro.sdk.effects.ve.visual.randommonochrome

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Each call builds a fresh RandomMonochromeRender for the given drawSize.
 */
class AutoCutRandomMonochromeDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return RandomMonochromeRender(drawSize)
    }
}
