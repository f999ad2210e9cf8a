/*
 * Closes the current draft by emptying the player, then resetting effects and the previous draft
 * and setting the waiting state to DraftClosed.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.ve.effects.Effects

internal fun EditorViewModel.closeDraftCoroutine(update: Boolean) {
    val finishCloseDraft = {
        effectsRepository.resetEffects()
        draftManager.resetPreviousDraft()
        _waitingState.value = EditorViewModel.WaitingState.DraftClosed
    }
    playerStateHelper.setEffects(Effects())
    playerStateHelper.setVideoRanges(emptyList(), 0)
    if (update) {
        // With update, the draft is saved with an empty bundle only after serialization finishes,
        // and the reset runs inside that callback.
        serializeAllEffects {
            updateCurrentDraft(emptyBundle)
            finishCloseDraft()
        }
    } else {
        finishCloseDraft()
    }
}
