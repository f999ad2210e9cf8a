/*
 * Relays each emitted list of auto-cut track states to the editor view model's music-state
 * LiveData.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackState
import kotlinx.coroutines.flow.FlowCollector

internal class AutoCutMusicStateCollector(
    private val viewModel: EditorViewModel
) : FlowCollector<List<AutoCutTrackState>> {

    override suspend fun emit(list: List<AutoCutTrackState>) {
        // The scroll flag is read when each list arrives, so every post carries that flag's value
        // at that moment.
        viewModel._autoCutMusicState.postValue(
            EditorViewModel.AutoCutTrackScrollState(list, viewModel.scrollToStartRecommendedSounds)
        )
    }
}
