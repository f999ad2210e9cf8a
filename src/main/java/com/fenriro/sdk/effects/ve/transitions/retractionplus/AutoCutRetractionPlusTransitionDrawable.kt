/*
 * Builds a transition drawable whose createEffectRenderer returns a
 * RetractionPlusTransitionRenderer sized to drawSize and given the base class's durationSec. The
 * internal constructor means only code in this module can create it.
 */
package com.fenriro.sdk.effects.ve.transitions.retractionplus

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutRetractionPlusTransitionDrawable internal constructor(duration: Float) : BaseTransitionEffectDrawable(duration) {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return RetractionPlusTransitionRenderer(drawSize, durationSec)
    }

    override fun toString(): String {
        return "AutoCutRetractionPlusTransitionDrawable($durationSec ms)"
    }
}
