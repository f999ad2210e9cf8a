/*
 * Hands the base visual-effect drawable a new Frames2Render, built for the requested draw size, on
 * every renderer request.
 */
package com.fenriro.sdk.effects.ve.visual.frames2

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AutoCutFrames2Drawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return Frames2Render(drawSize)
    }
}
