/*
 * Final stage of the effects-list pipeline: writes each combined list into the LiveData given at
 * construction, not a field on the view model.
 */
package com.fenriro.sdk.pe.editor

import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect
import kotlinx.coroutines.flow.FlowCollector

internal class PhotoEditorViewModelEffectsListFlowCollector(private val effectsList: MutableLiveData<List<ListUIData<PhotoEditorActionEffect>>>) :
    FlowCollector<List<ListUIData<PhotoEditorActionEffect>>> {

    override suspend fun emit(value: List<ListUIData<PhotoEditorActionEffect>>) {
        effectsList.postValue(value)
    }
}
