/*
 * Adds a music track at the player position as an audio effect, switches the view to audio
 * editing, and records an undo step for it. A free range is looked up first; without one an error
 * event is posted and nothing is added. Undo and redo act on the same effect instance: undo
 * removes it and resets the view, redo sets it again.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.veui.domain.UndoRedoManager
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2ViewModel.ViewState

internal suspend fun VideoEditorV2ViewModel.handleTrackInternalCoroutine(
    playerPositionMs: Long,
    track: TrackData,
    replace: Boolean
) {

    // A music effect descriptor is used to find a free range at the player position
    val positionRange = timelineManager.createPlayRangeParams(
        Effect("Music", 2011),
        playerPositionMs,
        null,
        null
    )

    // No free range here, so the error is posted with postValue, which reaches observers
    // asynchronously, and the track is not added.
    if (positionRange == null) {
        _addEffectErrorData.postValue(unavailableAtPositionEvent)
        return
    }

    // The new timeline index must fit the free range's length; for example, a start of 1000 and an
    // end of 4000 ask for at least 3000 ms.
    val audioTrack = effectsManager.addAudioTrack(
        track = track,
        timelineIndex = timelineManager.obtainNewIndex(
            excludePredefinedEffects = false,
            startPositionMs = playerPositionMs,
            minDurationMs = (positionRange.endEffectPositionMs - positionRange.startEffectPositionMs).toLong()
        ),
        playerPositionMs = playerPositionMs,
        replace = inReplaceState
    )

    // This state is set even when the add returned null, and the effect is then null; adjustEffect
    // is on only when not replacing.
    setViewState(
        ViewState.EditAudio(
            adjustEffect = !replace,
            effect = audioTrack as? EditorMusicEffect,
            actions = audioActions
        ), immediately = false
    )

    // An undo step is pushed only for a track that was actually added.
    if (audioTrack != null) {
        pushUndo(
            UndoRedoManager.Action(
                effect = audioTrack,
                undoCommand = {
                    effectsManager.removeEffect(
                        effect = audioTrack
                    )
                    resetViewState()
                },
                redoCommand = {
                    effectsManager.setEffect(audioTrack)
                    setViewState(
                        ViewState.EditAudio(
                            adjustEffect = false,
                            effect = audioTrack as? EditorMusicEffect,
                            actions = audioActions
                        )
                    )
                    true
                }
            )
        )
    }
}
