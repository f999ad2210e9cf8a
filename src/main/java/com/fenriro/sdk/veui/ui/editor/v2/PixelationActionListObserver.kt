/*
 * Rebuilds the list of pixelation actions in the mediator live data each time the observed effect
 * changes.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import androidx.lifecycle.MediatorLiveData

import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.editing.PixelationEffectAction

internal class PixelationActionListObserver(
    private val liveData: MediatorLiveData<List<PixelationEffectAction>>
) : (TimedEffect?) -> Unit {

    override fun invoke(newEffect: TimedEffect?) {
        // A null effect counts as not blur, and only the square and delete actions receive this
        // flag.
        val isBlur = newEffect is ObjectEffect.BlurEffect
        // Assigning value directly, unlike postValue, must happen on the main thread.
        liveData.value = listOf(
            PixelationEffectAction.AddCircle(),
            PixelationEffectAction.AddSquare(isBlur),
            PixelationEffectAction.Delete(isBlur)
        )
    }
}
