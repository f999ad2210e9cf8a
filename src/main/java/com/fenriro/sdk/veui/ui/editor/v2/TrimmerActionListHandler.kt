/*
 * Callback that publishes the trimmer action list whenever the selected range changes, always in
 * the order Split, EditVolume, Speed, Crop, Delete.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.ui.editing.TrimmerAction

internal class TrimmerActionListHandler(
    private val liveData: MediatorLiveData<List<TrimmerAction>>,
) : (VideoRecordRange?) -> Unit {
    override fun invoke(range: VideoRecordRange?) {
        // Only whether the range is null is used: Split always gets true, and Delete gets true
        // just when a range is present.
        liveData.value = listOf(
            TrimmerAction.Split(true),
            TrimmerAction.EditVolume(),
            TrimmerAction.Speed(),
            TrimmerAction.Crop(),
            TrimmerAction.Delete(range != null)
        )
    }
}
