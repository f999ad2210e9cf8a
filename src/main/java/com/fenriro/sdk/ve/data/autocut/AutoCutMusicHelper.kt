/*
 * Contract for preparing, clearing, downloading, cancelling and deleting auto cut soundtracks,
 * with download progress published through a shared flow and the available tracks through a flow.
 */
package com.fenriro.sdk.ve.data.autocut

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow

interface AutoCutMusicHelper {

    fun extractRecommendedSoundTrackId(track: AutoCutTrack): String

    suspend fun clearLoadedTracks()

    suspend fun prepareTracks()

    fun downloadTrack(coroutineScope: CoroutineScope, trackId: String, trackUrl: String)

    fun cancelTrackDownloading()

    fun deleteCurrentTrack()

    val downloadingState: SharedFlow<DownloadState>

    val autoCutTracksFlow: Flow<List<AutoCutTrack>>
}
