/*
 * Forwards each effect-types list emitted by a flow into the view model's backing LiveData via
 * postValue, so collection may run on any thread.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffectType
import kotlinx.coroutines.flow.FlowCollector

internal class PhotoEditorViewModelEditorActionEffectsTypesListCollector(private val model: PhotoEditorViewModel) :
    FlowCollector<List<ListUIData<PhotoEditorActionEffectType>>> {

    override suspend fun emit(value: List<ListUIData<PhotoEditorActionEffectType>>) {
        model._editorActionEffectsTypesList.postValue(value)
    }
}
