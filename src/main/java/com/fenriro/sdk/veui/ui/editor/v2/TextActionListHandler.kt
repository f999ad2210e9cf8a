/*
 * Callback that rebuilds the text action list for each effect or null it receives and writes it to
 * the MediatorLiveData. The list is always Add, Edit, Delete.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.editing.TextEffectAction

internal class TextActionListHandler(
    private val liveData: MediatorLiveData<List<TextEffectAction>>,
) : (TimedEffect?) -> Unit {
    override fun invoke(effect: TimedEffect?) {
        // A null effect or any non-text effect gives false for both the Edit and Delete flags.
        val isPresetEffect = effect is ObjectEffect.TextEffect
        liveData.value = listOf(
            TextEffectAction.Add(),
            TextEffectAction.Edit(isPresetEffect),
            TextEffectAction.Delete(isPresetEffect)
        )
    }
}
