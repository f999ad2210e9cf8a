/*
 * Fetches the feed catalogue once through the API service and turns it into a Content model of
 * tracks and categories, keeping the result in memory. provide() reuses a cached successful result
 * on later calls, but requests again when nothing is cached yet or the last attempt failed.
 * parseResponse maps each track to an AudioSource and each genre, mood, style and artist to an
 * AudioContentCategory.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import android.net.Uri
import com.fenriro.sdk.audiobrowser.data.Content
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.domain.Type
import com.fenriro.sdk.audiobrowser.ext.makeSafeApiCall
import com.fenriro.sdk.core.ext.SdkLogger
import java.util.UUID

class FeedFmContentProvider(
    private val service: FeedFmApiService,
    private val headers: Map<String, String>
) {

    /**
     * Null until the first provide() call; after that it holds the latest Data or Failure.
     */
    private var contentResult: Result<Content>? = null

    suspend fun provide(): Result<Content> {
        // A Failure counts as missing, so the next call retries the request, while a cached Data
        // is returned without contacting the service.
        if (contentResult == null || contentResult is Result.Failure) {
            SdkLogger.debug("FeedFm", "Loading content")
            contentResult = makeSafeApiCall {
                Result.Data(service.api.loadData(headers).parseResponse())
            }
        } else {
            SdkLogger.debug("FeedFm", "Load content: exists")
        }

        // contentResult is a mutable property, so the compiler cannot smart-cast it;
        // requireNotNull gives the non-null type once either branch has run.
        return requireNotNull(contentResult)
    }

    private fun FeedFmResponse.parseResponse(): Content {
        // downloadUrl serves both as sourceUrl and as the parsed Uri, and track images get the
        // "_128.png" variant.
        val audioTracks = tracks.map {
            AudioSource(
                id = it.id,
                title = it.title,
                subtitle = it.subtitle,
                sourceUrl = it.downloadUrl,
                imageUrl = it.imageUrl.buildImageUrl("_128.png"),
                durationMs = it.duration,
                uri = Uri.parse(it.downloadUrl),
                trackSource = TrackSource.REMOTE,

                artistId = it.artistId,
                moods = it.moods,
                styles = it.styles,
                genres = it.genre
            )
        }
        // Popular tracks are resolved by id against the full track list
        val popular = popularTracks.mapNotNull { trackId ->
            audioTracks.find { track -> track.id == trackId }
        }
        // Every parse gives each category a fresh random internalId, so these ids differ between
        // loads; remoteId keeps the server id.
        val genreCategories = genres.map {
            AudioContentCategory(
                title = it.name,
                type = Type.GENRE,
                remoteId = it.id,
                others = it.others,
                internalId = UUID.randomUUID().toString(),
            )
        }
        val moodCategories = moods.map {
            AudioContentCategory(
                title = it.name,
                type = Type.MOOD,
                remoteId = it.id,
                others = it.others,
                internalId = UUID.randomUUID().toString(),
            )
        }
        // Styles are exposed with the COLLECTION type.
        val styleCategories = styles.map {
            AudioContentCategory(
                title = it.name,
                type = Type.COLLECTION,
                remoteId = it.id,
                others = it.others,
                internalId = UUID.randomUUID().toString(),
            )
        }
        // Artist images use the "_256.png" variant, and a null imageUrl stays null.
        val artistCategories = artists.map {
            AudioContentCategory(
                title = it.name,
                type = Type.ARTIST,
                imageUrl = it.imageUrl?.buildImageUrl("_256.png"),
                remoteId = it.id,
                others = it.others,
                internalId = UUID.randomUUID().toString(),
            )
        }
        // Arguments are positional: popular tracks, all tracks, styles, genres, moods, artists,
        // then null.
        return Content(
            popular,
            audioTracks,
            styleCategories,
            genreCategories,
            moodCategories,
            artistCategories,
            null
        )
    }

    /**
     * Replaces every ".png" in the string, so "img/a.png" with "_128.png" becomes "img/a_128.png";
     * a URL without ".png" is returned unchanged.
     */
    private fun String?.buildImageUrl(size: String): String? = this?.replace(".png", size)
}
