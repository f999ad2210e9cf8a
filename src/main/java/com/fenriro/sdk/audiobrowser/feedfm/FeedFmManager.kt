/*
 * Adapts an audio source repository to the audio browser contract for FeedFM, turning repository
 * Result values into AudioContentResult or MainContent and gating itself on a license flag.
 * loadMainContent gets raw data through loadMainContentInternal, then keeps a shuffled subset of
 * trending tracks and artists in two mutable lists that later calls reuse instead of reshuffling.
 * Tag and artist lists lose their items flagged as others, and one synthetic Others entry is
 * appended in their place. Track states are marked selected by comparing ids with the inherited
 * selectedTrack, and none start as playing. loadPlaylists always returns the empty result.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import android.content.res.Resources
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.AudioBrowserManager
import com.fenriro.sdk.audiobrowser.data.AudioSourceRepository
import com.fenriro.sdk.audiobrowser.data.PaginationParams
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContent.TrackState
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult.Error
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult.Success
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult.SuccessLoadFeatured
import com.fenriro.sdk.audiobrowser.domain.MainContent
import com.fenriro.sdk.audiobrowser.domain.Type
import com.fenriro.sdk.audiobrowser.domain.asAudioTracks
import com.fenriro.sdk.audiobrowser.domain.mainArtists
import com.fenriro.sdk.audiobrowser.domain.toAudioCategories
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.replaceWith
import com.fenriro.sdk.core.license.FenriroLicenseManager

internal class FeedFmManager(
    audioRepository: AudioSourceRepository,
    private val resources: Resources,
) : AudioBrowserManager(audioRepository) {

    companion object {
        /**
         * File name appended to the remote image location of the synthetic Others artist entry
         * built in loadArtists.
         */
        private const val BG_ARTIST_OTHERS = "bg_artist_others.png"
    }

    // Positional: trending tracks on, no random order, 8 trending items, fourth option on
    private val mainContentOptions = ContentOptions(true, false, 8, true)

    /**
     * Cache of the trending selection, filled only by loadMainContent and returned by it on every
     * later successful call until one of the two lists is found empty.
     */
    private val trendingTracks = mutableListOf<AudioContent.TrackState>()
    private val trendingArtists = mutableListOf<AudioContent.Category>()

    /**
     * The manager is offered only when the current license reports FeedFM support.
     */
    override fun isAllowed(): Boolean {
        return FenriroLicenseManager.license.supportsFeedFM
    }

    override fun provideDefaultTrackImageRes(): Int {
        return R.drawable.bg_v2_track
    }

    /**
     * Provide predefined categories.
     */
    override fun providePredefinedCategories(resources: Resources): List<AudioContentCategory> {
        // Fixed entry points whose ids are the category keys that prepareCategoriesResult
        // recognises when building the Others entry.
        return listOf(
            AudioContentCategory(
                "mood",
                Type.COLLECTION,
                iconRes = R.drawable.ic_soundstripe_moods,
                title = resources.getString(R.string.soundstripe_moods),
                imageUrl = null,
                imageRes = R.drawable.bg_soundstripe_moods
            ),
            AudioContentCategory(
                "genre",
                Type.COLLECTION,
                iconRes = R.drawable.ic_soundstripe_genres,
                title = resources.getString(R.string.soundstripe_genres),
                imageUrl = null,
                imageRes = R.drawable.bg_soundstripe_genres
            ),
            AudioContentCategory(
                "characteristic",
                Type.COLLECTION,
                iconRes = R.drawable.ic_soundstripe_characteristics,
                title = resources.getString(R.string.soundstripe_styles),
                imageUrl = null,
                imageRes = R.drawable.bg_soundstripe_styles
            )
        )
    }

    override fun provideMainContentOptions(): ContentOptions {
        return mainContentOptions
    }

    /**
     *  Returns the main content, that includes featured items.
     */
    override suspend fun loadMainContent(): MainContent {
        return when (val result = loadMainContentInternal()) {
            is SuccessLoadFeatured -> {
                SdkLogger.debug("FeedFm", "loadMainContent")
                val main = result.main

                // Both lists are refilled whenever either is empty, so a source with no artists
                // makes every call reshuffle the tracks as well. The artist cut also uses
                // numTrendingTracks: with 20 source tracks and 5 artists, the cache gets 8 random
                // tracks and all 5 artists in random order.
                if (trendingTracks.isEmpty() || trendingArtists.isEmpty()) {
                    trendingTracks.replaceWith(
                        main.trendingTracks
                            .shuffled()
                            .take(mainContentOptions.numTrendingTracks)
                    )
                    trendingArtists.replaceWith(
                        main.mainArtists()
                            .shuffled()
                            .take(mainContentOptions.numTrendingTracks)
                    )
                }
                // Genres and the empty category list come from the fresh load, while tracks and
                // artists come from the cached selection, so their selected flags reflect the
                // moment the cache was filled.
                main.copy(
                    trendingTracks = trendingTracks,
                    trendingArtists = trendingArtists,
                )
            }

            is Error -> MainContent(emptyList(), emptyList(), emptyList(), emptyList(), Error(result.error))
            else -> emptyMainContent
        }
    }

    /**
     * Return tags list for current provided [category]
     *
     * NOTE: FeedFm have tag - others. This tag add for separate tracks without one specific tag and
     * this one is added to all lists of tags, e.g. 'Energetic', 'Drama'... and so on
     */
    override suspend fun loadTags(category: String): AudioContentResult {
        SdkLogger.debug("FeedFm", "loadTags = $category")
        return prepareCategoriesResult(
            sourceRepository.loadCategoriesByType(category),
            category
        )
    }

    /**
     * Splits categories into regular ones and those flagged as others. For example, 10 moods with
     * 3 flagged give 7 regular entries plus one Others entry, 8 in total. For a category key other
     * than mood, genre or characteristic, flagged items are dropped with no replacement.
     */
    private fun prepareCategoriesResult(
        result: Result<List<AudioContentCategory>>,
        category: String
    ) = if (result is Result.Data) {
        val list = result.data
        val sortedList = list.filter { !it.others }
        val othersTag = list.filter { it.others }
        val othersCategory = when (category) {
            "mood" -> AudioContentCategory(
                "ID_MOODS_OTHER", Type.MOOD, 0, iconRes = null, title = resources.getString(R.string.audio_category_others),
                imageUrl = null, others = true, imageRes = R.drawable.bg_v2_track
            )

            "genre" -> AudioContentCategory(
                "ID_GENRES_OTHER", Type.GENRE, 0, iconRes = null, title = resources.getString(R.string.audio_category_others),
                imageUrl = null, others = true, imageRes = R.drawable.bg_v2_track
            )

            "characteristic" -> AudioContentCategory(
                "ID_STYLES_OTHER", Type.COLLECTION, 0, iconRes = null, title = resources.getString(R.string.audio_category_others),
                imageUrl = null, others = true, imageRes = R.drawable.bg_v2_track
            )

            else -> null
        }
        // The Others entry goes last, and only when at least one flagged item exists.
        Success(
            sortedList.plus(
                if (othersTag.isNotEmpty() && othersCategory != null) {
                    listOf(othersCategory)
                } else {
                    emptyList()
                }
            ).toAudioCategories()
        )
    } else {
        // Any result that is not Data is treated as a Failure and its exception is passed on.
        Error((result as Result.Failure).exception)
    }

    /**
     * @return empty [AudioContentResult]
     */
    override suspend fun loadPlaylists(playlistsNumber: Int): AudioContentResult {
        return emptyContentResult
    }

    /**
     * Return tracks by filter from [tag]
     */
    override suspend fun loadTracksByCategory(
        playlist: AudioContentCategory,
        tag: String,
        pageNumber: Int,
    ): AudioContentResult {
        // Unlike loadTrendingTracks, a failure here is hidden behind the empty result rather than
        // reported as an Error.
        return when (
            val result = sourceRepository.loadTracksByCategory(playlist, tag, pageNumber)
        ) {
            is Result.Data -> {
                Success(result.data.allTracks.asAudioTracks())
            }

            else -> emptyContentResult
        }
    }

    override suspend fun loadArtists(): AudioContentResult {
        // Artists follow the same rule as tags. With 12 artists and none flagged, the result has
        // 12 entries and no Others entry.
        return when (val result = sourceRepository.loadArtists()) {
            is Result.Data -> {
                val list = result.data
                val sortedList = list.filter { !it.others }
                val others = list.filter { it.others }
                SdkLogger.debug("FeedFm", "Loaded artists: main = [${sortedList.size}], others = [${others.size}]")
                // The Others artist uses the bundled artist drawable as its local image and the
                // constant file name for its remote one.
                val tagsWithOthers = sortedList.plus(
                    if (others.isNotEmpty()) listOf(AudioContentCategory(
                        "ID_ARTISTS_OTHER", Type.ARTIST, 0, iconRes = null, title = resources.getString(R.string.audio_category_others),
                        others = true, imageUrl = "https://audio-cdn.example/$BG_ARTIST_OTHERS",
                        imageRes = R.drawable.bg_v2_artist
                    )) else emptyList()
                )
                Success(tagsWithOthers.toAudioCategories())
            }

            else -> emptyContentResult
        }
    }

    private suspend fun loadMainContentInternal(): AudioContentResult {
        // Zero page and size are passed for the main content request. How the repository reads
        // them is decided there.
        return when (val result = sourceRepository.loadMainContent(PaginationParams(0, 0))) {
            is Result.Data -> {
                val main = result.data
                SuccessLoadFeatured(
                    MainContent(
                        trendingTracks = main.trendingTracks.map {
                            // A track counts as selected when its id equals the id of the
                            // currently selected track's source. When nothing is selected the
                            // comparison is false.
                            TrackState(it, it.id == selectedTrack?.source?.id, isPlaying = false)
                        },
                        trendingCategories = emptyList(),
                        trendingGenres = main.genres.toAudioCategories(),
                        trendingArtists = main.artists.toAudioCategories(),
                        error = null
                    )
                )
            }

            is Result.Failure -> Error(result.exception)
        }
    }

    /**
     * Returns data associated with [MainContent.trendingTracks].
     */
    override suspend fun loadTrendingTracks(pageNumber: Int, tracksPerPage: Int): AudioContentResult {
        // This reads the repository directly on each call and neither reads nor updates the cached
        // trending lists.
        return when (val result = sourceRepository.loadTrendingTracks(PaginationParams(pageNumber, tracksPerPage))) {
            is Result.Data -> {
                val content = result.data
                Success(
                    content.trendingTracks.map {
                        // Selection marking matches loadMainContentInternal, so paging through
                        // trending tracks shows the same selected track.
                        TrackState(source = it, selectedTrack?.source?.id == it.id, isPlaying = false)
                    }
                )
            }

            is Result.Failure -> Error(result.exception)
        }
    }

    override suspend fun searchTracks(query: String, pageNumber: Int): AudioContentResult {
        // As with category tracks, a failed search returns the empty result rather than an Error.
        return when (val result = sourceRepository.searchTracks(query, pageNumber)) {
            is Result.Data -> {
                Success(result.data.allTracks.asAudioTracks())
            }

            else -> emptyContentResult
        }
    }
}
