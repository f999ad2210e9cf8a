/*
 * Merges a featured-content result with a favorites result into the view model's state. On
 * featured success, a successful favorites list replaces the stored favorites. The trending tracks
 * are then remapped against the stored favorites before home data is posted, and the loading
 * status returns to Idle. A failed featured load is logged and handed to proceedLoadingError.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult
import com.fenriro.sdk.audiobrowser.domain.asTracks
import com.fenriro.sdk.audiobrowser.musiclibrary.mapFavoriteTracks
import com.fenriro.sdk.audiobrowser.ui.AudioContentLoadingStatus
import com.fenriro.sdk.core.ext.SdkLogger

internal fun combineFeaturedData(
    model: MusicLibraryViewModel,
    featured: AudioContentResult,
    favorites: AudioContentResult,
) {
    if (featured is AudioContentResult.SuccessLoadFeatured) {
        // If favorites failed, the previously stored favorites are used for the mapping below.
        if (favorites is AudioContentResult.Success) {
            model._favoriteTracksData.value = mutableListOf<AudioContent.TrackState>().apply {
                addAll(favorites.items.asTracks())
            }
        }

        // Only the first property of the main content is replaced
        model._homeData.postValue(
            featured.main.copy(
                mapFavoriteTracks(featured.main.trendingTracks,
                    model._favoriteTracksData.value
                )
            )
        )

        model.audioContentLoadingStatusInternal.postValue(AudioContentLoadingStatus.Idle)
    } else {
        SdkLogger.warning("ABV2MusicLibrary", "Cannot load featured data")
        model.proceedLoadingError(featured, !with(model) { model._homeData.value.isNullOrEmpty() })
    }
}
