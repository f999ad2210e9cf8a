/*
 * Callback that rebuilds the sticker action list whenever it receives an effect or null, and
 * pushes the list into the given MediatorLiveData. The Add, Replace and Delete actions are always
 * present, in that order.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.editing.StickerEffectAction

internal class StickerActionListHandler(
    private val liveData: MediatorLiveData<List<StickerEffectAction>>,
) : (TimedEffect?) -> Unit {
    override fun invoke(effect: TimedEffect?) {
        // A null effect or any other TimedEffect type gives false, so only an
        // ObjectEffect.StickerEffect sets the Replace and Delete flags to true.
        val isPresetEffect = effect is ObjectEffect.StickerEffect
        liveData.value = listOf(
            StickerEffectAction.Add(),
            StickerEffectAction.Replace(isPresetEffect),
            StickerEffectAction.Delete(isPresetEffect)
        )
    }

}
