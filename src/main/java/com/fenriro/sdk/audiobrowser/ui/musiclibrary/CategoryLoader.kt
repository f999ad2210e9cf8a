/*
 * Loads the categories for a type from the source repository and wraps each one as
 * AudioContent.Category inside an AudioContentResult.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult
import com.fenriro.sdk.audiobrowser.domain.Type

internal suspend fun loadCategory(
    model: MusicLibraryViewModel,
    categoriesType: Type,
): AudioContentResult {
    return when (val result = when (categoriesType) {
        Type.GENRE -> model.audioBrowserManager.sourceRepository.loadGenres()
        Type.ARTIST -> model.audioBrowserManager.sourceRepository.loadArtists()
        Type.COLLECTION -> model.audioBrowserManager.sourceRepository.loadCollections()
        // Playlist and mood have no repository call, so their empty data always ends in the
        // CategoriesNotFound error below.
        Type.PLAYLIST -> Result.Data(emptyList<AudioContentCategory>())
        Type.MOOD -> Result.Data(emptyList<AudioContentCategory>())
    }) {
        is Result.Data -> result.data.map(AudioContent::Category).let {
            // A successful but empty load is reported as an error, not as an empty success.
            if (it.isNotEmpty()) {
                AudioContentResult.Success(it)
            } else {
                AudioContentResult.Error(TrackLoadingException.CategoriesNotFound())
            }
        }
        is Result.Failure -> AudioContentResult.Error(result.exception)
    }
}
