/*
 * Hands the base visual-effect drawable a new BlackWhiteFlashRender, sized to the requested draw
 * size, on each renderer request.
 */
package com.fenriro.sdk.effects.ve.visual.blackwhiteflash

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AutoCutBlackWhiteFlashDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return BlackWhiteFlashRender(drawSize)
    }
}
