/*
 * Puts a requested track at the head of the recommended sound list and applies it as auto-cut
 * music. Entries from the music library, and any entry with the same id, are dropped. The
 * remaining entries are reset to the default download state. The new entry is built as already
 * downloaded. After the list is emitted, a scroll-to-start event is set and the track is applied
 * from its local file.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.core.net.toFile
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import com.fenriro.sdk.veui.ui.autocut.AutoCutDownloadState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackState

internal suspend fun EditorViewModel.handleRequestedAudioTrack(track: TrackData) {
    val tracks = autoCutTracksStateFlow.value.filter {
        // Dropping the matching id keeps the track from appearing twice once the requested entry
        // is prepended.
        !it.autoCutTrack.isFromMusicLibrary && it.autoCutTrack.id != track.id.toString()
    }
    val revokedTracks = tracks.map { it.copy(AutoCutDownloadState.Default, false) }
    SdkLogger.debug("AutoCut", "Handle requested track in Recommended Sound = $track")
    val requestedTrack = AutoCutTrackState(
        AutoCutDownloadState.Done,
        false,
        AutoCutTrack(
            track.id.toString(),
            track.title,
            track.subtitle,
            track.artist ?: "",
            track.sourceUrl,
            track.coverUrl,
            track.fromMs,
            track.toMs,
            track.durationMs,
            true
        )
    )
    autoCutTracksStateFlow.emit(listOf(requestedTrack) + revokedTracks)
    scrollToStartRecommendedSounds = Event(true)
    applyAutoCutMusic(
        musicTrackId = track.id.toString(),
        musicTrackPath = track.localUri.toFile()
    )
}
