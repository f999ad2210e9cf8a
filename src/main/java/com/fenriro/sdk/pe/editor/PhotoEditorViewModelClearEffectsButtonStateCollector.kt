/*
 * Pushes each clear-effects button state emitted by a flow into the view model's LiveData through
 * postValue.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.ClearEffectsData
import kotlinx.coroutines.flow.FlowCollector

internal class PhotoEditorViewModelClearEffectsButtonStateCollector(private val model: PhotoEditorViewModel) :
    FlowCollector<ClearEffectsData> {

    override suspend fun emit(value: ClearEffectsData) {
        model._clearEffectsButtonState.postValue(value)
    }
}
