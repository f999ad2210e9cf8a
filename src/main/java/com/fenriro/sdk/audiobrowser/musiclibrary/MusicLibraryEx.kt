/*
 * Converts music library responses and track lists into the domain types the audio browser shows.
 * asAudioSource turns one remote track response into an AudioSource. mapFavoriteTracks and
 * validateFavoriteList keep favorite flags consistent by comparing source ids.
 * buildMusicLibraryFeatured builds MainContent from a loaded Content.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import android.net.Uri
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.data.Content
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.MainContent
import com.fenriro.sdk.audiobrowser.domain.toAudioCategories
import com.fenriro.sdk.audiobrowser.domain.TrackSource

/**
 * The same url string is parsed into the playback uri and also kept unparsed as sourceUrl; the
 * duration goes through parseNsToMs before it is stored.
 */
internal fun MusicLibraryTrackResponse.asAudioSource(isFavorite: Boolean): AudioSource {
    return AudioSource(
        id = trackId,
        title = title,
        uri = Uri.parse(url),
        durationMs = duration.parseNsToMs(),
        subtitle = subtitle,
        imageUrl = imageUrl,
        isFavorite = isFavorite,
        trackSource = TrackSource.REMOTE,
        0L,
        sourceUrl = url
    )
}

/**
 * A track is marked favorite only if some entry in favoriteList has the same source id. A null
 * favoriteList clears every flag. For example, tracks [A, B] with favorites [B] give A=false and
 * B=true. The list order stays the same.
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
 * This toggles the favorite state of track. If it is already a favorite, the receiver is returned
 * with every entry of that id removed. Otherwise a new list holds the track flagged as favorite
 * first, followed by the whole receiver. For example, [A, B] plus a non-favorite C gives [C*, A,
 * B], and [A, B] with A marked favorite gives [B].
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

/**
 * The featured tab of the music library: the home page's tracks (the one of [selectedTrack]
 * marked playing), its collections and genres.
 */
internal fun Content.buildMusicLibraryFeatured(selectedTrack: AudioContent.TrackState?) = MainContent(
    trendingTracks = trendingTracks.map { AudioContent.TrackState(it, isPlaying = it.id == selectedTrack?.source?.id) },
    trendingCategories = collections.toAudioCategories(),
    trendingGenres = genres.toAudioCategories(),
    trendingArtists = emptyList(),
    error = null,
)
