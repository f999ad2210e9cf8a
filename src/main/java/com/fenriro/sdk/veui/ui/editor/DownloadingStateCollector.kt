/*
 * Handles each download state of a recommended sound: progress disables the controls, success
 * applies the downloaded file, and error pauses playback, clears the applied sound and posts an
 * error event.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.ui.postEmptyEvent
import com.fenriro.sdk.ve.data.autocut.DownloadState
import kotlinx.coroutines.flow.FlowCollector

internal class DownloadingStateCollector(
    private val viewModel: EditorViewModel
) : FlowCollector<DownloadState> {

    override suspend fun emit(state: DownloadState) {
        when (state) {
            is DownloadState.Progress -> {
                viewModel._isRecommendedSoundControlsEnable.postValue(false)
            }

            is DownloadState.Success -> {
                // The music is applied before the controls are turned back on.
                viewModel.applyAutoCutMusic(state.trackId, state.file)
                viewModel._isRecommendedSoundControlsEnable.postValue(true)
            }

            is DownloadState.Error -> {
                viewModel.pauseVideo()
                viewModel.appliedRecommendedSound = null
                viewModel._trackDownloadErrorEvent.postEmptyEvent()
                viewModel._isRecommendedSoundControlsEnable.postValue(true)
            }
        }
        // Every state, errors included, is passed on to the downloading flow only after the side
        // effects above.
        viewModel.downloadingStateFlow.emit(state)
    }
}
