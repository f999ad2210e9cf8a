/*
 * Feeds thumbnail maps from the view model into the fragment's timeline.
 */
package com.fenriro.sdk.veui.ui.editor.v2

internal suspend fun collectTimelineThumbs(model: VideoEditorV2ViewModel, fragment: VideoEditorV2Fragment) {
    model.timelineThumbBitmapData
        .collect(ThumbsCollector(fragment))
}
