/*
 * Builds the add, replace and delete action list that matches the selected visual effect's
 * drawable type and publishes it. Types 4, 1 and 0 pick the mask, visual and color actions, and
 * replace and delete are always built with true.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import androidx.lifecycle.MediatorLiveData

import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.veui.ui.EditEffectAction

internal class EffectsTypeActionListUpdater(private val liveData: MediatorLiveData<List<EditEffectAction>>) :
    (TimedEffect?) -> Unit {

    override fun invoke(selectedEffect: TimedEffect?) {
        // A null or non-visual effect gives a null type. Like any type other than 4, 1 or 0, that
        // returns early and leaves the LiveData's current list in place.
        val editEffectActionList = when ((selectedEffect as? VisualTimedEffect)?.drawable?.type) {
            4 -> {
                listOf(
                    EditEffectAction.AddMask(),
                    EditEffectAction.ReplaceMask(true),
                    EditEffectAction.DeleteMask(true)
                )
            }
            1 -> {
                listOf(
                    EditEffectAction.AddVisual(),
                    EditEffectAction.ReplaceVisual(true),
                    EditEffectAction.DeleteVisual(true)
                )
            }
            0 -> {
                listOf(
                    EditEffectAction.AddColor(),
                    EditEffectAction.ReplaceColor(true),
                    EditEffectAction.DeleteColor(true)
                )
            }
            else -> return
        }
        liveData.value = editEffectActionList
    }
}
