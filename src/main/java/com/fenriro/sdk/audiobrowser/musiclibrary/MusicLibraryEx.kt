package com.fenriro.sdk.audiobrowser.musiclibrary

import android.net.Uri
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.TrackSource

/**
 * Builds a remote AudioSource from a track response. The favorite flag comes from the caller, not
 * from the response.
 */
internal fun MusicLibraryTrackResponse.asAudioSource(isFavorite: Boolean): AudioSource {
    return AudioSource(
        id = trackId,
        title = title,
        uri = Uri.parse(url),
        durationMs = parseNsToMs(duration),
        description = subtitle,
        imageUrl = imageUrl,
        isFavorite = isFavorite,
        source = TrackSource.REMOTE,
        0L,
        analyticsLicenseId = duration,
        trackUrl = url
    )
}

/**
 * Keeps the track order and matches favorites by source id only. A null or empty favorite list
 * clears every flag.
 */
internal fun mapFavoriteTracks(
    trackList: List<AudioContent.TrackState>,
    favoriteList: List<AudioContent.TrackState>?
) = trackList.map { track ->
    track.copy(
        source = track.source.copy(
            isFavorite = favoriteList?.any { fav -> fav.source.id == track.source.id } ?: false
        )
    )
}

/**
 * Toggles favorite state. A favorite track is removed by id; otherwise a copy marked favorite is
 * put first, ahead of the list.
 */
internal fun List<AudioContent.TrackState>.validateFavoriteList(
    track: AudioContent.TrackState
) = if (track.source.isFavorite) filter { it.source.id != track.source.id } else {
    mutableListOf(
        track.copy(
            source = track.source.copy(isFavorite = true)
        )
    ).apply { addAll(this@validateFavoriteList) }
}
