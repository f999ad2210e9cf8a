/*
 * Forwards each editor actions list emitted by a flow into the view model's backing LiveData via
 * postValue.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorAction
import kotlinx.coroutines.flow.FlowCollector

internal class PhotoEditorViewModelEditorActionsListCollector(private val model: PhotoEditorViewModel) :
    FlowCollector<List<ListUIData<PhotoEditorAction>>> {

    override suspend fun emit(value: List<ListUIData<PhotoEditorAction>>) {
        model._editorActionsList.postValue(value)
    }
}
