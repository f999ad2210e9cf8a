/*
 * Turns org.json objects from the music library service into response models: single tracks,
 * playlist-style categories, the home page with its three lists, and paging parameters. The
 * home-page reader calls the track and category readers once per array element, so one malformed
 * element aborts the whole page with a JSONException. Required fields are read with getString,
 * getLong and getInt, which throw when a key is absent, while optional ones go through
 * getStringOrNull.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.fenriro.sdk.core.ext.getStringOrNull
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val KEY_EXTERNAL_ID = "external_id"
private const val KEY_PLAYLIST_ID = "playlist_id"
private const val KEY_TITLE = "title"
private const val KEY_SUBTITLE = "subtitle"
private const val KEY_ARTIST = "artist"
private const val KEY_ALBUM = "album"
private const val KEY_DURATION = "duration"
private const val KEY_URL = "url"
private const val KEY_GENRE = "genre"
private const val KEY_MOOD = "mood"
private const val KEY_IMAGE_URL = "image_url"
private const val KEY_SIZE = "size"
private const val KEY_NUMBER = "number"

/**
 * Default page size for PageParams when no size is passed, as in the collections and genres
 * requests.
 */
const val ITEMS_PER_PAGE_NUMBER = 500

@Throws(JSONException::class)
fun JSONObject.deserializeMusicLibraryTrack() = MusicLibraryTrackResponse(
    getString(KEY_EXTERNAL_ID),
    getString(KEY_TITLE),
    getString(KEY_SUBTITLE),
    getString(KEY_ARTIST),
    getString(KEY_ALBUM),
    getLong(KEY_DURATION),
    getString(KEY_URL),
    getStringOrNull(KEY_GENRE),
    getStringOrNull(KEY_MOOD),
    getStringOrNull(KEY_IMAGE_URL),
)

@Throws(JSONException::class)
fun JSONObject.deserializeMusicLibraryCategory() = MusicLibraryPlaylistResponse(
    getString(KEY_PLAYLIST_ID),
    getString(KEY_TITLE),
    getStringOrNull(KEY_IMAGE_URL),
)

/**
 * All three arrays must be present or getJSONArray throws; an empty array just yields an empty
 * list, and element order is kept.
 */
@Throws(JSONException::class)
fun JSONObject.deserializeMusicLibraryHome(): RequestHomePageResponse {

    val popularTracksArray: JSONArray = getJSONArray("popular_tracks")
    val popularTracks: MutableList<MusicLibraryTrackResponse> = mutableListOf()
    for (i in 0 until popularTracksArray.length()) {
        val jsonObject: JSONObject = popularTracksArray.getJSONObject(i)
        popularTracks.add(jsonObject.deserializeMusicLibraryTrack())
    }

    val genrePlaylistsArray: JSONArray = getJSONArray("genre_playlists")
    val genrePlaylists: MutableList<MusicLibraryPlaylistResponse> = mutableListOf()
    for (i in 0 until genrePlaylistsArray.length()) {
        val jsonObject: JSONObject = genrePlaylistsArray.getJSONObject(i)
        genrePlaylists.add(jsonObject.deserializeMusicLibraryCategory())
    }

    val collectionsArray: JSONArray = getJSONArray("collections")
    val collections: MutableList<MusicLibraryPlaylistResponse> = mutableListOf()
    for (i in 0 until collectionsArray.length()) {
        val jsonObject: JSONObject = collectionsArray.getJSONObject(i)
        collections.add(jsonObject.deserializeMusicLibraryCategory())
    }

    return RequestHomePageResponse(
        popularTracks,
        genrePlaylists,
        collections,
    )
}

/**
 * Both keys are required here; the 500 default in PageParams only applies when code builds one
 * without a size.
 */
@Throws(JSONException::class)
fun JSONObject.deserializePageParams() = PageParams(
    getInt(KEY_NUMBER),
    getInt(KEY_SIZE)
)
