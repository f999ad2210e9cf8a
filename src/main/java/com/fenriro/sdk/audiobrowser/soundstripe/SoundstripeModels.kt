package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonClass

// The Soundstripe proxy answers in JSON:API form: "data", "included" and "links". The types here
// are read by the generated adapters beside them; the ones without an adapter are Java classes.

/** A page of songs, with the artists and audio files they refer to. */
@JsonClass(generateAdapter = true)
data class SoundstripeResponse(
    val data: List<SoundstripeSongItem>,
    val included: List<SoundstripeItem>,
    val links: SoundstripeLinks,
)

@JsonClass(generateAdapter = true)
data class SoundstripeSongItem(
    val id: String,
    val type: String,
    val attributes: SoundstripeSongAttributes,
    val relationships: SoundstripeSongRelationships,
)

@JsonClass(generateAdapter = true)
data class SoundstripeSongAttributes(
    val bpm: Int?,
    val description: String?,
    val energy: String?,
    val explicit: Boolean?,
    val key: Any?,
    val lyrics: String?,
    val playlistIds: Any?,
    val tags: Any?,
    val title: String?,
)

/** Ids and types a song or playlist points at. */
@JsonClass(generateAdapter = true)
data class SoundstripeSongRelationshipData(val data: List<SoundstripeSongRelationshipDataObject>)

/** Attributes of an included artist ([name], [image]) or audio file ([duration] s, [versions]). */
@JsonClass(generateAdapter = true)
data class SoundstripeAudioAttributes(
    val description: String?,
    val duration: Double?,
    val instrumental: Boolean?,
    val songId: String?,
    val versions: SoundstripeAudioVersions?,
    val image: String?,
    val name: String?,
)

@JsonClass(generateAdapter = true)
data class SoundstripeAudioVersions(val mp3: String, val wav: String?)

/** A page of playlists. */
@JsonClass(generateAdapter = true)
data class SoundstripePlaylistsResponse(val data: List<SoundstripePlaylistItem>, val links: SoundstripeLinks)

/** A playlist with its songs (ids in its relationships, the songs themselves in [included]). */
@JsonClass(generateAdapter = true)
data class SoundstripePlaylistSongResponse(val data: SoundstripePlaylistItem, val included: List<Any>)

@JsonClass(generateAdapter = true)
data class SoundstripePlaylistRelationships(
    val playlistCategories: SoundstripePlaylistCategories,
    val songs: SoundstripePlaylistSongsData,
)

@JsonClass(generateAdapter = true)
data class SoundstripePlaylistSongsData(val data: List<SoundstripeSongRelationshipDataObject>)

/** A page of tags of one category. */
@JsonClass(generateAdapter = true)
data class SoundstripeTagsResponse(val data: List<SoundstripeTagsData>?, val links: SoundstripeLinks?)
