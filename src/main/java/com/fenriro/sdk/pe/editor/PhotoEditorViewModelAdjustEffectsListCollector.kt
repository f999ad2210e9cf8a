/*
 * Forwards each adjust-effects list emitted by a flow into the view model's backing LiveData.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect
import kotlinx.coroutines.flow.FlowCollector

internal class PhotoEditorViewModelAdjustEffectsListCollector(private val model: PhotoEditorViewModel) :
    FlowCollector<List<ListUIData<PhotoEditorActionEffect>>> {

    override suspend fun emit(value: List<ListUIData<PhotoEditorActionEffect>>) {
        // postValue allows emission off the main thread; only the latest pending value reaches
        // observers.
        model._adjustEffectsList.postValue(value)
    }
}
