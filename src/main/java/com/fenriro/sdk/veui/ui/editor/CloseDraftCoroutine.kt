package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.ve.effects.Effects

internal fun EditorViewModel.closeDraftCoroutine(update: Boolean) {
    val finishCloseDraft = {
        effectsRepository.resetEffects()
        draftManager.resetPreviousDraft()
        _waitingState.setValue(EditorViewModel.WaitingState.DraftClosed)
    }
    // The player is emptied before the draft is closed.
    videoPlayer?.setEffects(Effects())
    videoPlayer?.setVideoRanges(emptyList())
    if (update) {
        // With update, the draft is saved and closed only after serialization completes.
        serializeAllEffects {
            updateCurrentDraft(emptyBundle)
            finishCloseDraft()
        }
    } else {
        finishCloseDraft()
    }
}
