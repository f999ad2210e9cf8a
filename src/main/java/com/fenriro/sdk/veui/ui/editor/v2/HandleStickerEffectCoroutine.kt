/*
 * Adds a new sticker or replaces the selected one, and records an undo step for whichever happens.
 * It first switches to the sticker view state, passing false as the second argument. A replace
 * keeps the previously selected sticker so that undo can restore it. An add needs play-range
 * parameters at the current player position and posts an error event when none can be made. No
 * undo step is pushed when the effects manager returns null.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.UndoRedoManager
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal suspend fun VideoEditorV2ViewModel.handleStickerEffectCoroutine(
    isActiveStickerReplace: Boolean,
    newStickerParams: StickerEffectCreationParams
) {
    setViewState(VideoEditorV2ViewModel.ViewState.AddSticker, false)

    if (isActiveStickerReplace) {
        // Save the initial sticker for the undo action
        val initialStickerEffectValue =
            effectsManager.selectedEffectData.value as? ObjectEffect.StickerEffect

        effectsManager.replaceSticker(
            newStickerParams,
            timelineManager.getNewEffectMinDurationMs(playerPositionMs).toInt()
        )?.also { newEffect ->
            pushUndo(
                UndoRedoManager.Action(
                    newEffect,
                    RestoreStickerViewStateAction(
                        this,
                        initialStickerEffectValue
                    ),
                    ReplaceStickerRedoAction(this, newEffect)
                )
            )
        }
    } else {
        val playRangeParams = timelineManager.createPlayRangeParams(
            Effect(
                "Sticker",
                2008
            ),
            playerPositionMs,
            null,
            null
        )
        // With no play range there is nothing to add, so nothing is pushed for undo.
        if (playRangeParams == null) {
            _addEffectErrorData.postValue(unavailableAtPositionEvent)
            return
        }
        effectsManager.addSticker(
            playRangeParams,
            newStickerParams,
            preferredVideoSize
        )?.also { newEffect ->
            pushUndo(
                UndoRedoManager.Action(
                    newEffect,
                    RemoveStickerUndoAction(this, newEffect),
                    RestoreStickerRedoAction(this, newEffect)
                )
            )
        }
    }
}
