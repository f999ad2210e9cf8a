/*
 * Flow collector that forwards every emitted retouch list to the view model's retouch list holder
 * via postValue, without transforming it.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect

import kotlinx.coroutines.flow.FlowCollector

class RetouchEffectsListEmitter<T>(private val viewModel: PhotoEditorViewModel) :
    FlowCollector<List<ListUIData<PhotoEditorActionEffect>>> {
    override suspend fun emit(value: List<ListUIData<PhotoEditorActionEffect>>) {
        viewModel._retouchEffectsList.postValue(value)
    }
}
