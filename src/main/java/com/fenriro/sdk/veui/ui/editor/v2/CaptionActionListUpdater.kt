/*
 * Rebuilds the caption action list each time the selected effect changes and publishes it to the
 * given LiveData.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import androidx.lifecycle.MediatorLiveData

import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.ui.editing.CaptionAction

internal class CaptionActionListUpdater(private val liveData: MediatorLiveData<List<CaptionAction>>) :
    (TimedEffect?) -> Unit {

    override fun invoke(selectedEffect: TimedEffect?) {
        // A null effect or a non-caption effect builds Edit and Delete with false, while Add is
        // always in the list.
        val isSelected = selectedEffect?.isCaptionEffect() ?: false
        liveData.value = listOf(
            CaptionAction.Add(),
            CaptionAction.Edit(isSelected),
            CaptionAction.Delete(isSelected)
        )
    }
}
