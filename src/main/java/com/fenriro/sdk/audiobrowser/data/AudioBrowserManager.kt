/*
 * Base class for audio content sources. Subclasses implement the suspend loaders for the main
 * screen, trending tracks, artists, playlists, category tracks, search and tags, while this class
 * keeps the shared pagination cursor and the selected track. Callers store the cursor from a
 * loaded page with setNextParams and read it back through getPageNumber, getNextPage or
 * existsNextPage.
 */
package com.fenriro.sdk.audiobrowser.data

import android.content.res.Resources
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult
import com.fenriro.sdk.audiobrowser.domain.MainContent
import com.fenriro.sdk.core.ext.SdkLogger

abstract class AudioBrowserManager(
	val sourceRepository: AudioSourceRepository,
) {
	/**
	 * Cursor for the next page; null means no further page is known, or a first-page load has
	 * reset it.
	 */
	private var nextPageParams: PaginationParams? = null

	internal var selectedTrack: AudioContent.TrackState? = null

	/**
	 * Shared empty results that subclasses can return instead of building new ones.
	 */
	protected val emptyMainContent: MainContent = MainContent(emptyList(), emptyList(), emptyList(), emptyList(), null)
	protected val emptyContentResult: AudioContentResult.Success = AudioContentResult.Success(emptyList())

	internal open val dependsOnRemoteContent: Boolean = true

	abstract suspend fun loadMainContent(): MainContent
	abstract suspend fun loadTrendingTracks(pageNumber: Int, tracksPerPage: Int): AudioContentResult
	abstract suspend fun loadArtists(): AudioContentResult
	abstract suspend fun loadPlaylists(playlistsNumber: Int): AudioContentResult
	abstract suspend fun loadTracksByCategory(playlist: AudioContentCategory, tag: String, pageNumber: Int): AudioContentResult
	abstract suspend fun searchTracks(query: String, pageNumber: Int): AudioContentResult
	abstract suspend fun loadTags(category: String): AudioContentResult

	internal abstract fun provideDefaultTrackImageRes(): Int
	internal abstract fun provideMainContentOptions(): ContentOptions
	internal abstract fun providePredefinedCategories(resources: Resources): List<AudioContentCategory>?
	internal abstract fun isAllowed(): Boolean

	internal fun setNextParams(params: PaginationParams?) {
		nextPageParams = params
	}

	internal fun getNextPage(): PaginationParams? = nextPageParams

	internal fun existsNextPage(): Boolean = (nextPageParams != null)

	/**
	 * With loadFirstPage true the cursor is cleared and 1 is returned. Otherwise the stored index
	 * is used, so a cursor with index 3 gives 3, and a null cursor gives 1.
	 */
	internal fun getPageNumber(loadFirstPage: Boolean): Int = when {
		loadFirstPage -> {
			setNextParams(null)
			1
		}
		else -> nextPageParams?.index ?: 1
	}

	internal fun resetSelectedTrack() {
		SdkLogger.debugInternal("ABV2", "resetSelectedTrack")
		selectedTrack = null
	}


	internal open fun requireCheckPermissions() = false

	internal data class ContentOptions(
		val includeArtists: Boolean,
		val includePlaylists: Boolean,
		val numTrendingTracks: Int,
		val categoriesOnTop: Boolean = false,
		val includeSearch: Boolean = true,
		val includeCategories: Boolean = true,
		val includesTracksHeader: Boolean = true,
	)
}
