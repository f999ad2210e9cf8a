/*
 * Redoes adding video ranges to the timeline and returns true. The timeline insert, duration
 * notice and thumbnail refresh run even when the list is empty, while the volume, selection and
 * view-state steps run only when there is at least one range.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.ve.domain.VideoRecordRange

internal class AddVideoRangesRedoCommand(
    private val newVideos: List<VideoRecordRange>,
    private val viewModel: VideoEditorV2ViewModel,
    private val initialPlayerPosition: Long
) : Function0<Boolean> {

    override fun invoke(): Boolean {
        if (newVideos.isNotEmpty()) {
            // This runs before addVideoList, so the timeline ranges passed here do not yet hold
            // the new videos.
            viewModel.updateMediaVolume(newVideos, viewModel.timelineVideoRecordRanges)

            viewModel.effectsManager.selectEffect(null)
            viewModel.viewState.value = VideoEditorV2ViewModel.ViewState.EditVideoRanges

            viewModel.selectVideo(newVideos.first())
        }

        viewModel.timelineManager.addVideoList(
            playerPositionMs = initialPlayerPosition,
            videoList = newVideos
        )

        // Notify to update duration value
        viewModel.notifyDurationChanges()

        // Invalidate timeline thumbnails
        viewModel.invalidateTimelineThumbnails()

        return true
    }
}
