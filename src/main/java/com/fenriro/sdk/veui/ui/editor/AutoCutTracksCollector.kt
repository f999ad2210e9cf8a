/*
 * Maps each emitted list of raw auto-cut tracks through the view model, then pushes the mapped
 * result into its tracks state flow.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import kotlinx.coroutines.flow.FlowCollector

internal class AutoCutTracksCollector(
    private val viewModel: EditorViewModel
) : FlowCollector<List<AutoCutTrack>> {

    override suspend fun emit(list: List<AutoCutTrack>) {
        viewModel.autoCutTracksStateFlow.emit(viewModel.mapAutoCutMusicResult(list))
    }
}
