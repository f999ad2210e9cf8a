/*
 * Supplies auto-cut recommended music tracks and relays their download progress. prepareTracks
 * builds the track list from the session's auto-cut themes, puts the editor's current music first
 * and publishes the list on autoCutTracksFlow; clearLoadedTracks empties it. downloadTrack
 * forwards the repository's download states to downloadingState through one tracked job, which a
 * new download or cancelTrackDownloading cancels. deleteCurrentTrack clears music in both the
 * effects repository and the session.
 */
package com.fenriro.sdk.veui.data.autocut

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

internal class FenriroAutoCutMusicHelper(
    private val effectsRepository: EffectsRepository,
    private val sessionHelper: EditorSessionHelper,
    private val autoCutThemesRepository: AutoCutThemesRepository,
    ) : AutoCutMusicHelper {

    override val autoCutTracksFlow: Flow<List<AutoCutTrack>>
        get() = _autoCutTracksStateFlow

    override val downloadingState: SharedFlow<DownloadState>
        get() = _downloadingState

    /**
     * Starts empty, so collectors get an empty list until prepareTracks emits.
     */
    private val _autoCutTracksStateFlow: MutableStateFlow<List<AutoCutTrack>> = MutableStateFlow(emptyList())
    /**
     * Has no replay or buffer, so emit suspends until every current collector takes the state, and
     * states emitted with no collectors are dropped.
     */
    private val _downloadingState: MutableSharedFlow<DownloadState> = MutableSharedFlow()
    private var downloadingJob: Job? = null

    override fun downloadTrack(
        coroutineScope: CoroutineScope,
        trackId: String,
        trackUrl: String
    ) {
        // Cancels any running download first, so at most one download job feeds downloadingState.
        downloadingJob?.cancel()
        downloadingJob = coroutineScope.launch {
            autoCutThemesRepository.downloadAudioTrack(
                trackId,
                trackUrl
            ).collect {
                _downloadingState.emit(it)
            }
        }
    }

    /**
     * Only stops the job; no further state is emitted here.
     */
    override fun cancelTrackDownloading() {
        downloadingJob?.cancel()
    }

    /**
     * Clears music in the repository and in the session, so both stay in step.
     */
    override fun deleteCurrentTrack() {
        effectsRepository.musicEffects = emptyList()
        sessionHelper.addMusicEffects(emptyList<MusicEffect>())
    }

    override suspend fun clearLoadedTracks() {
        _autoCutTracksStateFlow.emit(emptyList())
        // Also emits Started, which resets what collectors see as the download state.
        _downloadingState.emit(DownloadState.Started)
    }

    override suspend fun prepareTracks() {
        val themes = sessionHelper.getAutoCutThemes()?.themes ?: emptyList()
        // With no themes, the list is published empty and no current-music track is added.
        if (themes.isEmpty()) {
            SdkLogger.warning("AutoCut", "No tracks available for Recommended Sounds")
            _autoCutTracksStateFlow.emit(emptyList())
            return
        }
        // Each theme becomes an undownloaded track running from 0 to its full trackDuration.
        val tracksList = themes.map {
            AutoCutTrack(
                it.trackId,
                it.trackName,
                it.subtitle,
                it.trackArtist,
                it.trackUrl,
                it.trackCoverUrl,
                0L,
                it.trackDuration,
                it.trackDuration,
                false
            )
        }.toMutableList()

        //this part needs to move the current music track to top if any or create track object from current selected audio
        val currentMusic = effectsRepository.musicEffects.firstOrNull() as? EditorMusicEffect
        val currentTrack = currentMusic?.uuid?.uuid?.toString() ?: ""
        // If a theme track has the current music's uuid, it is moved to index 0. For example, [a,
        // b, c] with current b becomes [b, a, c].
        tracksList.firstOrNull {
            it.id == currentTrack
        }?.also {
            tracksList.remove(it)
            tracksList.add(0, it)
        } ?: currentMusic?.also {
            AutoCutTrack(
                id = it.uuid.uuid.toString(),
                name = it.sourceTitle,
                subTitle = it.subtitle,
                artistName = it.sourceArtist ?: "",
                trackUrl = it.sourceTrackUrl,
                trackCoverUrl = it.coverUrl,
                trackStartTimeInSource = 0,
                trackEndTimeInSource = it.sourceDurationMs,
                sourceTrackDuration = it.sourceDurationMs,
                isDownloaded = true
            ).also {
                SdkLogger.debug("AutoCut", "Put track to top = $it")
                tracksList.add(0, it)
            }
        }

        // Publishes the list even when nothing was moved or added.
        _autoCutTracksStateFlow.emit(tracksList)
    }

    override fun extractRecommendedSoundTrackId(track: AutoCutTrack): String {
        return autoCutThemesRepository.extractRecommendedSoundTrackId(track)
    }
}
