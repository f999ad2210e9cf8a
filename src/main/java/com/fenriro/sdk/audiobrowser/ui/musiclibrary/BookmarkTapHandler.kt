/*
 * Toggles a track's favorite state through the source repository: a non-favorite is added, and a
 * favorite is removed, optionally after clearing its selection. A failed request logs a warning,
 * posts an error snackbar event and stops. On success the favorite list is first patched locally
 * and the track lists refreshed. Favorites are then reloaded and, if that succeeds, replace the
 * local patch.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult
import com.fenriro.sdk.audiobrowser.domain.asTracks
import com.fenriro.sdk.audiobrowser.musiclibrary.validateFavoriteList
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event

internal suspend fun handleBookmarkTap(
    model: MusicLibraryViewModel,
    track: AudioContent.TrackState,
    handleFavoriteData: Boolean,
) {
    val result = if (track.source.isFavorite.not()) {
        model.audioBrowserManager.sourceRepository.requestAddTrackToFavorites(track.source)
    } else {
        if (handleFavoriteData) {
            model.cancelSelectedFavoriteTrack(track)
        }
        model.audioBrowserManager.sourceRepository.requestRemoveTrackFromFavorites(track.source)
    }

    // Any result other than Result.Data counts as failure and leaves every list untouched.
    if (result !is Result.Data) {
        SdkLogger.warning("ABV2MusicLibrary", "Cannot ADD or REMOVE favorite track: check auth token!")
        model._errorSnackbarData.postValue(Event(true))
        return
    }

    model._favoriteTracksData.value = model._favoriteTracksData.value?.validateFavoriteList(track)
    model.updateTrackLists()

    when (val favoriteTracksData = model.loadFavoriteTracksInternal()) {
        is AudioContentResult.Success -> {
            if (handleFavoriteData) {
                model.cancelSelectedFavoriteTrack(track)
            }
            model._favoriteTracksData.value = favoriteTracksData.items.asTracks()
            model.updateTrackLists()
        }
        else -> Unit
    }
}
