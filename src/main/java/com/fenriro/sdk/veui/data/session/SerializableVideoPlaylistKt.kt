/*
 * Rebuilds a SerializableVideoPlaylist from an editor JSON object whose "sources" array holds one
 * object per video source.
 */
@file:JvmName("SerializableVideoPlaylistKt")

package com.fenriro.sdk.veui.data.session

import org.json.JSONObject

private const val FIELD_SOURCES = "sources"
const val SESSION_VIDEO_EDITOR_KEY = "editor"

fun asSerializableVideoPlaylist(editorJsonObject: JSONObject): SerializableVideoPlaylist? {
    // Any failure, such as a missing "sources" array or an element that is not an object, returns
    // null instead of a partial playlist. Transitions always come back empty.
    return runCatching {
        val sources = editorJsonObject.getJSONArray(FIELD_SOURCES)
        SerializableVideoPlaylist(
            sources = ArrayList<SerializableVideoSource>().apply {
                for (i in 0 until sources.length()) {
                    val serializableVideoSource = sources.getJSONObject(i).asSerializableVideoSource()
                    add(serializableVideoSource)
                }
            },
            transitions = emptyList()
        )
    }.getOrNull()
}
