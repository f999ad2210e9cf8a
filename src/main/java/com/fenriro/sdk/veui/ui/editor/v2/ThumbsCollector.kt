/*
 * Receives each thumbnail map, keyed by ParcelUuid, from collectTimelineThumbs and passes it whole
 * to the fragment's timeline view.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.graphics.Bitmap
import android.os.ParcelUuid

import kotlinx.coroutines.flow.FlowCollector

internal class ThumbsCollector(
    private val fragment: VideoEditorV2Fragment
) : FlowCollector<Map<ParcelUuid, List<Bitmap>>> {
    override suspend fun emit(value: Map<ParcelUuid, List<Bitmap>>) {
        fragment.binding.editorTimelineView.setThumbs(value)
    }
}
