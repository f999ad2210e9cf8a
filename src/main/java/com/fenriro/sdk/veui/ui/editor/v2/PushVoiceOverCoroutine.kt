/*
 * Records an undo step for a voice-over effect that has already been added. Undo removes it and
 * resets the view, and redo sets it again and selects its matching view state.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.veui.domain.UndoRedoManager
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect

internal fun VideoEditorV2ViewModel.pushVoiceOverCoroutine(voiceEffect: EditorMusicEffect) {
    pushUndo(
        UndoRedoManager.Action(
            effect = voiceEffect,
            undoCommand = {
                effectsManager.removeEffect(voiceEffect)
                resetViewState()
            },
            redoCommand = {
                effectsManager.setEffect(voiceEffect)
                setViewState(findStateForSelectedEffect(voiceEffect))
                true
            }
        )
    )
}
