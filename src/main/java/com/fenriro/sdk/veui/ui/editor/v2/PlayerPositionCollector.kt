/*
 * For each emitted player position, hands the position to the view model first, then loads
 * timeline thumbnails for it over the current ranges.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import kotlinx.coroutines.flow.FlowCollector

internal class PlayerPositionCollector(private val viewModel: VideoEditorV2ViewModel) :
    FlowCollector<Long> {

    override suspend fun emit(value: Long) {
        viewModel.handlePlayerPosition(value)
        viewModel.thumbsHelper.loadTimelineThumbnails(
            viewModel.timelineVideoRecordRanges,
            value
        )
    }
}
