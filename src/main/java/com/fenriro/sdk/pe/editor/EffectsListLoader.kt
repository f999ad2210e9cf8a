/*
 * Runs the suspending effect loader and publishes its results, each wrapped as a list row, into a
 * shared state flow for observers.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect

import kotlinx.coroutines.flow.MutableStateFlow

class EffectsListLoader(
    private val effectsListFlow: MutableStateFlow<List<ListUIData<PhotoEditorActionEffect>>>,
    private val loadEffects: suspend () -> List<PhotoEditorActionEffect>
) {
    suspend operator fun invoke() {
        effectsListFlow.emit(loadEffects().map { ListUIData(it) })
    }
}
