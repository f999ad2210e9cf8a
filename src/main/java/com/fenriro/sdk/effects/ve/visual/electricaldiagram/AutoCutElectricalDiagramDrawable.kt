/*
 * Hands the base visual-effect drawable a new ElectricalDiagramRender, sized to the requested draw
 * size, on each renderer request.
 */
package com.fenriro.sdk.effects.ve.visual.electricaldiagram

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AutoCutElectricalDiagramDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return ElectricalDiagramRender(drawSize)
    }
}
