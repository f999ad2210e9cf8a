/*
 * Audio browser manager for the music library. Every loader returns the inherited empty result,
 * and no predefined categories are provided. The main content options ask for no artists, no
 * playlists and zero trending tracks. Whether the manager may be used depends only on the license
 * flag checked in isAllowed.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import android.content.res.Resources
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.AudioBrowserManager
import com.fenriro.sdk.audiobrowser.data.AudioSourceRepository
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult
import com.fenriro.sdk.audiobrowser.domain.MainContent
import com.fenriro.sdk.core.license.FenriroLicenseManager

internal class MusicLibraryManager(audioRepository: AudioSourceRepository) : AudioBrowserManager(audioRepository) {
    /**
     * Tracks without their own image use this drawable resource.
     */
    override fun provideDefaultTrackImageRes() = R.drawable.ic_music_library_track_default

    override fun providePredefinedCategories(resources: Resources): List<AudioContentCategory> {
        return emptyList()
    }

    override suspend fun loadArtists(): AudioContentResult {
        return emptyContentResult
    }

    override suspend fun loadMainContent(): MainContent {
        return emptyMainContent
    }

    /**
     * All three options are turned off, which matches loadMainContent returning the empty main
     * content.
     */
    override fun provideMainContentOptions(): ContentOptions {
        return ContentOptions(
            includeArtists = false,
            includePlaylists = false,
            numTrendingTracks = 0
        )
    }

    override suspend fun loadTags(category: String): AudioContentResult {
        return emptyContentResult
    }

    override suspend fun loadPlaylists(playlistsNumber: Int): AudioContentResult {
        return emptyContentResult
    }

    /**
     * The result is empty whatever category, tag or page is given.
     */
    override suspend fun loadTracksByCategory(
        playlist: AudioContentCategory,
        tag: String,
        pageNumber: Int
    ): AudioContentResult {
        return emptyContentResult
    }

    override suspend fun loadTrendingTracks(pageNumber: Int, tracksPerPage: Int): AudioContentResult {
        return emptyContentResult
    }

    override suspend fun searchTracks(query: String, pageNumber: Int): AudioContentResult {
        return emptyContentResult
    }

    /**
     * This reads supportsMusicLibrary from the current FenriroLicenseManager license on every
     * call.
     */
    override fun isAllowed(): Boolean {
        return FenriroLicenseManager.license.supportsMusicLibrary
    }
}
