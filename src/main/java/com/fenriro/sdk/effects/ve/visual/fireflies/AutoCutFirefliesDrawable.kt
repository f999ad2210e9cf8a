/*
 * Hands the base visual-effect drawable a new FirefliesRender, built for the requested draw size,
 * on every renderer request.
 */
package com.fenriro.sdk.effects.ve.visual.fireflies

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AutoCutFirefliesDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return FirefliesRender(drawSize)
    }
}
