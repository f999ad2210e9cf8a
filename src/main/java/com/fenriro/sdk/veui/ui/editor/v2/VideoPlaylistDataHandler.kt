/*
 * Playlist observer that forwards each playlist to the view model, updates the effects session
 * when that is warranted, then republishes the playlist through its MediatorLiveData.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.veui.data.VideoPlaylist
import com.fenriro.sdk.veui.data.emptyVideoPlaylist

internal class VideoPlaylistDataHandler(
    private val liveData: MediatorLiveData<VideoPlaylist>,
    private val viewModel: VideoEditorV2ViewModel,
) : (VideoPlaylist) -> Unit {
    override fun invoke(playlist: VideoPlaylist) {
        // The view model is told about every playlist, including the first one and empty ones.
        viewModel.onVideoChanged(playlist)
        // Skip the first emission and the empty playlist when updating the session
        if (liveData.value != null && playlist != emptyVideoPlaylist) {
            viewModel.effectsManager.updateSessionVideoPlaylist(playlist)
        }
        // Written after the check, so during the check liveData.value still holds the previous
        // playlist, and on the first call it is null.
        liveData.value = playlist
    }
}
