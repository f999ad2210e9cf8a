/*
 * Adapts the Soundstripe repository to the browser's screen states. Each load turns the
 * repository's Result into an AudioContentResult or MainContent, and paged loads pass the
 * repository's next page to setNextParams. Every track is wrapped with a flag that tells whether
 * it is the selected one. Artists are never loaded, and the predefined categories are three
 * collections: mood, genre and instrument.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import android.content.res.Resources
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.AudioBrowserManager
import com.fenriro.sdk.audiobrowser.data.AudioSourceRepository
import com.fenriro.sdk.audiobrowser.data.PaginationParams
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.Content
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult
import com.fenriro.sdk.audiobrowser.domain.MainContent
import com.fenriro.sdk.audiobrowser.domain.Type
import com.fenriro.sdk.audiobrowser.domain.toAudioCategories
import com.fenriro.sdk.core.license.FenriroLicenseManager

/** The V2 browser over Soundstripe: trending songs, playlists, moods/genres/instruments, search. */
internal class SoundstripeManager(repository: AudioSourceRepository) : AudioBrowserManager(repository) {

    /**
     * Artists are off and playlists on; the 20 trending tracks match TRACKS_PER_PAGE.
     */
    private val mainContentOptions = ContentOptions(includeArtists = false, includePlaylists = true, numTrendingTracks = 20)

    /**
     * The browser is available only when the current license supports Soundstripe.
     */
    override fun isAllowed(): Boolean = FenriroLicenseManager.license.supportsSoundstripe

    override fun provideDefaultTrackImageRes(): Int = R.drawable.bg_v2_track

    override fun provideMainContentOptions(): ContentOptions = mainContentOptions

    /**
     * Each entry is a COLLECTION with a one-word id, and its title is read from resources on every
     * call.
     */
    override fun providePredefinedCategories(resources: Resources): List<AudioContentCategory> = listOf(
        AudioContentCategory("mood", Type.COLLECTION, iconRes = R.drawable.ic_soundstripe_moods,
            title = resources.getString(R.string.soundstripe_moods), imageRes = R.drawable.bg_soundstripe_moods),
        AudioContentCategory("genre", Type.COLLECTION, iconRes = R.drawable.ic_soundstripe_genres,
            title = resources.getString(R.string.soundstripe_genres), imageRes = R.drawable.bg_soundstripe_genres),
        AudioContentCategory("instrument", Type.COLLECTION, iconRes = R.drawable.ic_soundstripe_instruments,
            title = resources.getString(R.string.soundstripe_instruments), imageRes = R.drawable.bg_soundstripe_instruments),
    )

    /**
     * Asks for the first page of 20. On failure it returns the empty main content with the error
     * attached instead of throwing.
     */
    override suspend fun loadMainContent(): MainContent =
        when (val result = sourceRepository.loadMainContent(PaginationParams(1, SoundstripeRepository.TRACKS_PER_PAGE))) {
            is Result.Data -> {
                // The next page is stored even though the screen shows only trending tracks and
                // playlists.
                setNextParams(result.data.nextPage)
                // The two middle lists stay empty and the last value is null.
                MainContent(result.data.trendingTracks.asStates(), result.data.playlists.toAudioCategories(),
                    emptyList(), emptyList(), null)
            }
            is Result.Failure -> emptyMainContent.copy(error = AudioContentResult.Error(result.exception))
        }

    /**
     * Goes through tracks, so the stored next page follows this page.
     */
    override suspend fun loadTrendingTracks(pageNumber: Int, tracksPerPage: Int) =
        tracks(sourceRepository.loadTrendingTracks(PaginationParams(pageNumber, tracksPerPage)))

    /**
     * Artists are not loaded for Soundstripe, so this always gives the shared empty result.
     */
    override suspend fun loadArtists(): AudioContentResult = emptyContentResult

    override suspend fun loadPlaylists(playlistsNumber: Int): AudioContentResult =
        when (val result = sourceRepository.getPlaylists(playlistsNumber)) {
            is Result.Data -> AudioContentResult.Success(result.data.toAudioCategories())
            is Result.Failure -> AudioContentResult.Error(result.exception)
        }

    /**
     * The repository decides by the category's type whether to load a playlist or songs by tag.
     */
    override suspend fun loadTracksByCategory(playlist: AudioContentCategory, tag: String, pageNumber: Int) =
        tracks(sourceRepository.loadTracksByCategory(playlist, tag, pageNumber))

    override suspend fun searchTracks(query: String, pageNumber: Int) = tracks(sourceRepository.searchTracks(query, pageNumber))

    override suspend fun loadTags(category: String): AudioContentResult =
        when (val result = sourceRepository.loadTags(category)) {
            is Result.Data -> AudioContentResult.Success(result.data.toAudioCategories())
            is Result.Failure -> AudioContentResult.Error(result.exception)
        }

    /**
     * Shared by every paged track load. On data it stores the next page, which is null after the
     * last page, and wraps allTracks; on failure it passes the exception on and leaves the stored
     * page as it was.
     */
    private fun tracks(result: Result<Content>): AudioContentResult = when (result) {
        is Result.Data -> {
            setNextParams(result.data.nextPage)
            AudioContentResult.Success(result.data.allTracks.asStates())
        }
        is Result.Failure -> AudioContentResult.Error(result.exception)
    }

    /**
     * A track is marked selected when its id equals the selected track's source id; with nothing
     * selected, none is marked.
     */
    private fun List<com.fenriro.sdk.audiobrowser.domain.AudioSource>.asStates() =
        map { AudioContent.TrackState(it, it.id == selectedTrack?.source?.id) }
}
