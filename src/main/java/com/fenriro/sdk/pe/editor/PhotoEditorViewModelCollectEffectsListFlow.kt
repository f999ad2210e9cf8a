/*
 * Keeps a LiveData effects list in sync with the base effects list, face detection from the player
 * manager and the repository's applied effects, running each combined snapshot through the list
 * transform.
 */
package com.fenriro.sdk.pe.editor

import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine

internal class PhotoEditorViewModelCollectEffectsListFlow(
    private val effectsListFlow: StateFlow<List<ListUIData<PhotoEditorActionEffect>>>,
    private val model: PhotoEditorViewModel,
    private val effectsList: MutableLiveData<List<ListUIData<PhotoEditorActionEffect>>>
) {
    /**
     * Suspends for as long as the combined flow keeps emitting, so the caller must launch it in a
     * coroutine it can cancel.
     */
    suspend fun run() {
        val photoEditorViewModelEffectsListFlowTransform =
            PhotoEditorViewModelEffectsListFlowTransform(model)
        // combine emits nothing until all three sources have produced a value, then recomputes on
        // every later change.
        combine(
            effectsListFlow,
            model.playerManager.faceDetectedFlow,
            model.photoEditorRepository.appliedEffects,
            photoEditorViewModelEffectsListFlowTransform::transform
        )
            .collect(PhotoEditorViewModelEffectsListFlowCollector(effectsList))
    }
}
