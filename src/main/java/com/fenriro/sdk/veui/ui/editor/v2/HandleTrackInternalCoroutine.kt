package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.veui.domain.UndoRedoManager
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2ViewModel.ViewState

private suspend fun VideoEditorV2ViewModel.handleTrackInternalCoroutine(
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

    // With no free range at the player position, only the error is posted; no track, view state or
    // undo entry is created.
    if (positionRange == null) {
        _addEffectErrorData.postValue(unavailableAtPositionEvent)
        return
    }

    // The duration is the free range's length, e.g. a range of 2000..7000 ms gives 5000 ms.
    val audioTrack = effectsManager.addAudioTrack(
        trackData = track,
        index = timelineManager.obtainNewIndex(
            isVideoEffect = false,
            startOffsetMs = playerPositionMs,
            durationMs = positionRange.endEffectPositionMs - positionRange.startEffectPositionMs
        ),
        seekTargetMs = playerPositionMs,
        setSelectedEffect = inReplaceState
    )

    // The audio editing state is set even if addAudioTrack returns null. Undoing audio changes is
    // offered only when not replacing.
    setViewState(
        ViewState.EditAudio(
            canUndoAudioChanges = !replace,
            editedMusicEffect = audioTrack as? EditorMusicEffect,
            actions = audioActions
        ), reportViewState = false
    )

    // An undo entry is pushed only when a track was actually added. Redo re-applies the same
    // effect object.
    if (audioTrack != null) {
        pushUndo(
            UndoRedoManager.Action(
                effect = audioTrack,
                undo = {
                    effectsManager.removeEffect(
                        effect = audioTrack
                    )
                    resetViewState()
                },
                redo = {
                    effectsManager.setEffect(audioTrack)
                    setViewState(
                        ViewState.EditAudio(
                            canUndoAudioChanges = false,
                            editedMusicEffect = audioTrack as? EditorMusicEffect,
                            actions = audioActions
                        )
                    )
                    true
                }
            )
        )
    }
}
