/*
 * Keeps session state in one JSON object per file, with each group of settings under its own
 * top-level key. Every write goes through change, which reads the whole file, lets a block edit
 * only the keys it owns and writes the result back, so other keys survive. Every read goes through
 * read, which turns a missing, empty or malformed file into an empty object. Effect lists are
 * converted by ObjectEffectSessionJsonSerializer and playlists by asJson and
 * asSerializableVideoPlaylist, while camera data is built here.
 */
package com.fenriro.sdk.veui.data.session

import android.net.Uri
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.domain.SerializableCameraRecording
import com.fenriro.sdk.core.domain.SerializableCameraTrack
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads and writes the parts of a session in its JSON file (session.txt). Each call reads the
 * file, changes its own keys and writes it back; an empty or unreadable file reads as no session.
 */
class SessionFileRepository {

    /**
     * Any failure, whether the file is missing, unreadable or not JSON, yields an empty object.
     * Readers therefore see defaults instead of an exception.
     */
    private fun read(file: File): JSONObject =
        runCatching { JSONObject(file.readText()) }.getOrDefault(JSONObject())

    /**
     * A read-modify-write over the whole file that keeps the keys the block leaves alone. If the
     * block throws, the file is left as it was, because the write comes after it.
     */
    private fun change(file: File, block: JSONObject.() -> Unit) {
        val json = read(file)
        json.block()
        // Creates parent folders so that the first write to a new session path succeeds.
        file.parentFile?.mkdirs()
        file.writeText(json.toString())
    }

    /**
     * A missing value, or one that is not an array, reads as an empty array, so callers need no
     * null check.
     */
    private fun JSONObject.array(key: String): JSONArray = optJSONArray(key) ?: JSONArray()

    /**
     * Entries that are not objects, or that make map throw, are skipped. One bad entry does not
     * lose the rest.
     */
    private fun <T> JSONArray.objects(map: (JSONObject) -> T): List<T> =
        (0 until length()).mapNotNull { runCatching { map(getJSONObject(it)) }.getOrNull() }

    // Editor effects

    fun serializeEditorEffects(file: File, effects: () -> SerializableEditorEffects) =
        change(file) { putEditorEffects(effects()) }

    /**
     * Keys that are missing take the defaults set in editorEffects.
     */
    fun deserializeEditorEffects(file: File): SerializableEditorEffects = read(file).editorEffects()

    /**
     * Writes every effects key at once and overwrites all the effect lists. A null colour uri goes
     * to JSONObject.put, which removes the key, so no colour is stored.
     */
    private fun JSONObject.putEditorEffects(effects: SerializableEditorEffects) {
        put(KEY_COLOR, effects.colorV1?.uri)
        put(KEY_VIDEO_VOLUME, effects.videoVolume.toDouble())
        put(KEY_ADDITIONAL_VOLUME, effects.additionalSourceVolume.toDouble())
        put(ObjectEffectSessionJsonSerializer.Music.KEY, JSONArray(effects.musics.map { ObjectEffectSessionJsonSerializer.Music.asJson(it) }))
        putObjectEffects(effects.objects)
        put(ObjectEffectSessionJsonSerializer.TimedEffect.KEY, JSONArray(effects.visuals.map { ObjectEffectSessionJsonSerializer.TimedEffect.asJson(it) }))
        put(ObjectEffectSessionJsonSerializer.AutoCut.KEY, ObjectEffectSessionJsonSerializer.AutoCut.asJson(effects.autocut))
    }

    /**
     * Defaults for missing keys are no colour, video volume 1, extra-source volume 0 and empty
     * lists. An empty colour string also counts as no colour.
     */
    private fun JSONObject.editorEffects() = SerializableEditorEffects(
        colorV1 = optString(KEY_COLOR).takeIf { it.isNotEmpty() }?.let(::SerializableColorV1Effect),
        videoVolume = optDouble(KEY_VIDEO_VOLUME, 1.0).toFloat(),
        additionalSourceVolume = optDouble(KEY_ADDITIONAL_VOLUME, 0.0).toFloat(),
        musics = musicEffects(),
        objects = objectEffects(),
        visuals = ObjectEffectSessionJsonSerializer.TimedEffect.asSerializableList(array(ObjectEffectSessionJsonSerializer.TimedEffect.KEY)),
        autocut = ObjectEffectSessionJsonSerializer.AutoCut.asSerializable(optJSONObject(ObjectEffectSessionJsonSerializer.AutoCut.KEY) ?: JSONObject()),
    )

    private fun JSONObject.musicEffects() =
        ObjectEffectSessionJsonSerializer.Music.asSerializableList(array(ObjectEffectSessionJsonSerializer.Music.KEY))

    /**
     * The effects are kept under three keys and joined in a fixed order: texts, then stickers,
     * then blurs. Any mixed order they had before is not kept.
     */
    private fun JSONObject.objectEffects(): List<SerializableObjectEffect> =
        ObjectEffectSessionJsonSerializer.Text.asSerializableList(array(ObjectEffectSessionJsonSerializer.Text.KEY)) +
            ObjectEffectSessionJsonSerializer.Sticker.asSerializableList(array(ObjectEffectSessionJsonSerializer.Sticker.KEY)) +
            ObjectEffectSessionJsonSerializer.Blur.asSerializableList(array(ObjectEffectSessionJsonSerializer.Blur.KEY))

    /**
     * Replaces all three arrays, so an effect type that is absent from effects is cleared from the
     * file.
     */
    private fun JSONObject.putObjectEffects(effects: Iterable<SerializableObjectEffect>) {
        put(ObjectEffectSessionJsonSerializer.Text.KEY, JSONArray(effects.filterIsInstance<SerializableObjectEffect.Text>().map { ObjectEffectSessionJsonSerializer.Text.asJson(it) }))
        put(ObjectEffectSessionJsonSerializer.Sticker.KEY, JSONArray(effects.filterIsInstance<SerializableObjectEffect.Sticker>().map { ObjectEffectSessionJsonSerializer.Sticker.asJson(it) }))
        put(ObjectEffectSessionJsonSerializer.Blur.KEY, JSONArray(effects.filterIsInstance<SerializableObjectEffect.Blur>().map { ObjectEffectSessionJsonSerializer.Blur.asJson(it) }))
    }

    /**
     * Appends one effect by reading the existing ones, adding it and rewriting all three arrays.
     * An effect given twice is stored twice.
     */
    fun serializeObjectEffect(file: File, effect: SerializableObjectEffect) =
        change(file) { putObjectEffects(objectEffects() + effect) }

    fun serializeObjectEffects(file: File, effects: Iterable<SerializableObjectEffect>) =
        change(file) { putObjectEffects(effects) }

    /**
     * Parses every object effect, then keeps only the blurs.
     */
    fun deserializeBlurEffects(file: File): List<SerializableObjectEffect.Blur> =
        read(file).objectEffects().filterIsInstance<SerializableObjectEffect.Blur>()

    /**
     * Parses all the editor effects and returns only the timed ones.
     */
    fun deserializeTypedEffects(file: File): List<SerializableEffect> = read(file).editorEffects().visuals

    fun serializeTimedEffects(file: File, effects: List<SerializableTimedEffect>) = change(file) {
        put(ObjectEffectSessionJsonSerializer.TimedEffect.KEY, JSONArray(effects.map { ObjectEffectSessionJsonSerializer.TimedEffect.asJson(it) }))
    }

    /**
     * The supplier is called before change reads the file, unlike serializeSessionV2, whose
     * supplier runs inside the block.
     */
    fun serializeMusicEffects(file: File, effects: () -> Iterable<SerializableMusicEffect>) =
        serializeMusicEffects(file, effects())

    fun serializeMusicEffects(file: File, effects: Iterable<SerializableMusicEffect>) = change(file) {
        put(ObjectEffectSessionJsonSerializer.Music.KEY, JSONArray(effects.map { ObjectEffectSessionJsonSerializer.Music.asJson(it) }))
    }

    fun deserializeMusicEffects(file: File): List<SerializableMusicEffect> = read(file).musicEffects()

    fun serializeVideoVolume(file: File, value: Float) = change(file) { put(KEY_VIDEO_VOLUME, value.toDouble()) }

    fun serializeAdditionalSourceVolume(file: File, value: Float) = change(file) { put(KEY_ADDITIONAL_VOLUME, value.toDouble()) }

    /**
     * With both keys gone, editorEffects reads the defaults 1 and 0 again.
     */
    fun clearVolumes(file: File) = change(file) {
        remove(KEY_VIDEO_VOLUME)
        remove(KEY_ADDITIONAL_VOLUME)
    }

    fun serializeAutoCutThemes(file: File, themes: SerializableAutoCutThemes) =
        change(file) { put(ObjectEffectSessionJsonSerializer.AutoCutThemes.KEY, ObjectEffectSessionJsonSerializer.AutoCutThemes.asJson(themes)) }

    /**
     * Null when the key is absent or does not hold an object.
     */
    fun deserializeAutoCutThemes(file: File): SerializableAutoCutThemes? =
        read(file).optJSONObject(ObjectEffectSessionJsonSerializer.AutoCutThemes.KEY)
            ?.let { ObjectEffectSessionJsonSerializer.AutoCutThemes.asSerializable(it) }

    // Videos: the editor's and the trimmer's playlists, the V2 session

    private fun SerializableVideoPlaylist.toJson() =
        asJson().put(KEY_TRANSITIONS, JSONArray(transitions))

    /**
     * Transitions are stored inside the playlist's object under their own key. They are written by
     * toJson and put back into the parsed playlist with copy, and a missing array gives no
     * transitions. Null if the key is absent or asSerializableVideoPlaylist returns null.
     */
    private fun JSONObject.playlist(key: String): SerializableVideoPlaylist? =
        optJSONObject(key)?.let { json ->
            asSerializableVideoPlaylist(json)?.copy(
                transitions = json.array(KEY_TRANSITIONS).let { array -> (0 until array.length()).map(array::getString) }
            )
        }

    /**
     * Uses the same key that serializeSessionV2 writes the editor playlist under, so each call
     * replaces the other's playlist.
     */
    fun serializeEditorVideo(file: File, playlist: SerializableVideoPlaylist) =
        change(file) { put(SESSION_VIDEO_EDITOR_KEY, playlist.toJson()) }

    fun deserializeEditorSession(file: File): SerializableVideoPlaylist? = read(file).playlist(SESSION_VIDEO_EDITOR_KEY)

    fun serializeTrimmerVideo(file: File, playlist: SerializableVideoPlaylist) =
        change(file) { put(KEY_TRIMMER, playlist.toJson()) }

    fun deserializeTrimmerSession(file: File): SerializableVideoPlaylist? = read(file).playlist(KEY_TRIMMER)

    /**
     * Removes only the trimmer playlist and keeps every other key.
     */
    fun clearTrimmerSession(file: File) = change(file) { remove(KEY_TRIMMER) }

    /**
     * The supplier runs inside change, after the file has been read. The playlist, every effects
     * key and the aspect go out in one write.
     */
    fun serializeSessionV2(file: File, session: () -> EditorSessionV2) = change(file) {
        val value = session()
        put(SESSION_VIDEO_EDITOR_KEY, value.playlist.toJson())
        putEditorEffects(value.editorEffectsParams)
        putAspect(value.aspectSettings)
    }

    /**
     * A missing playlist or aspect falls back to emptySessionV2's value, no videos or 9:16. The
     * effects fall back key by key.
     */
    fun deserializeEditorSessionV2(file: File): EditorSessionV2 = read(file).let { json ->
        EditorSessionV2(
            json.playlist(SESSION_VIDEO_EDITOR_KEY) ?: emptySessionV2.playlist,
            json.editorEffects(),
            json.aspect() ?: emptySessionV2.aspectSettings,
        )
    }

    // Aspect

    private fun JSONObject.putAspect(aspect: AspectSettings?) {
        // Free and Custom are stored as strings and any other aspect as its numeric ratio. Null
        // removes the key.
        when (aspect) {
            null -> remove(KEY_ASPECT)
            EditorAspectSettings.Free -> put(KEY_ASPECT, ASPECT_FREE)
            EditorAspectSettings.Custom -> put(KEY_ASPECT, ASPECT_CUSTOM)
            else -> put(KEY_ASPECT, aspect.aspectRatio.aspect)
        }
    }

    /**
     * The stored value's type decides the result. The two strings map back to Free and Custom, a
     * number goes through detectAspectSettings, and anything else gives null.
     */
    private fun JSONObject.aspect(): AspectSettings? = when (val value = opt(KEY_ASPECT)) {
        ASPECT_FREE -> EditorAspectSettings.Free
        ASPECT_CUSTOM -> EditorAspectSettings.Custom
        is Number -> EditorAspectSettings.detectAspectSettings(value.toDouble())
        else -> null
    }

    fun serializeAspectSettings(file: File, aspect: AspectSettings?) = change(file) { putAspect(aspect) }

    fun deserializeAspect(file: File): AspectSettings? = read(file).aspect()

    // Camera

    private fun SerializableCameraRecording.toJson() =
        JSONObject(mapOf("uri" to sourceUri.toString(), "duration" to durationMs, "speed" to speed.toDouble()))

    fun serializeCameraRecording(file: File, recording: SerializableCameraRecording) = change(file) {
        // Appends to the array already in the file, so the same recording stored twice appears
        // twice.
        put(KEY_CAMERA_RECORDINGS, array(KEY_CAMERA_RECORDINGS).put(recording.toJson()))
    }

    fun serializeCameraRecordings(file: File, recordings: List<SerializableCameraRecording>) =
        change(file) { put(KEY_CAMERA_RECORDINGS, JSONArray(recordings.map { it.toJson() })) }

    fun deserializeCameraRecordings(file: File): List<SerializableCameraRecording> =
        read(file).array(KEY_CAMERA_RECORDINGS).objects {
            // All three fields are required. objects drops any entry that lacks one.
            SerializableCameraRecording(Uri.parse(it.getString("uri")), it.getLong("duration"), it.getDouble("speed").toFloat())
        }

    fun removeCameraRecording(file: File, value: String) = change(file) {
        // Keeps every recording whose uri string differs from value, removing every match. Entries
        // that are not objects are dropped as well.
        put(KEY_CAMERA_RECORDINGS, JSONArray(array(KEY_CAMERA_RECORDINGS).objects { it }.filter { it.optString("uri") != value }))
    }

    fun clearCameraRecordings(file: File) = change(file) { remove(KEY_CAMERA_RECORDINGS) }

    fun deserializeCameraEffects(file: File): List<String> =
        read(file).array(KEY_CAMERA_EFFECTS).let { array -> (0 until array.length()).map(array::getString) }

    /**
     * A null track removes the key, and any other track replaces it.
     */
    fun serializeCameraTrack(file: File, track: SerializableCameraTrack?) = change(file) {
        if (track == null) {
            remove(KEY_CAMERA_TRACK)
        } else {
            put(KEY_CAMERA_TRACK, JSONObject(mapOf(
                "id" to track.id.toString(), "uri" to track.localUri.toString(), "title" to track.title,
                "artist" to track.artist, "from" to track.fromMs, "duration" to track.effectDurationMs
            )))
        }
    }

    fun deserializeCameraTrack(file: File): SerializableCameraTrack? =
        read(file).optJSONObject(KEY_CAMERA_TRACK)?.let {
            // The id, uri, title, from and duration are required, so a missing field or a
            // malformed id throws. optString would read a JSON null artist as the text null, so
            // isNull is checked first. An absent, null or empty artist reads as null.
            SerializableCameraTrack(
                UUID.fromString(it.getString("id")), Uri.parse(it.getString("uri")), it.getString("title"),
                it.optString("artist").takeUnless { _ -> it.isNull("artist") }?.takeIf(String::isNotEmpty), it.getLong("from"), it.getLong("duration")
            )
        }

    /**
     * Stored as a number. The reader below checks has before calling getLong.
     */
    fun serializeCameraMaxVideoDuration(file: File, value: Long) = change(file) { put(KEY_CAMERA_MAX_DURATION, value) }

    /**
     * has guards the read, because getLong alone throws when the key is unset.
     */
    fun deserializeMaxCameraVideoDuration(file: File): Long? =
        read(file).let { if (it.has(KEY_CAMERA_MAX_DURATION)) it.getLong(KEY_CAMERA_MAX_DURATION) else null }

    // Entry point and captions

    fun serializeEntryPoint(file: File, value: String) = change(file) { put(KEY_ENTRY_POINT, value) }

    /**
     * An empty string counts as unset.
     */
    fun deserializeEntryPoint(file: File): String? = read(file).optString(KEY_ENTRY_POINT).takeIf { it.isNotEmpty() }

    fun serializeCaptionsLocation(file: File, value: String) = change(file) { put(KEY_CAPTIONS_LOCATION, value) }

    /**
     * An empty string counts as unset.
     */
    fun deserializeCaptionsLocation(file: File): String? =
        read(file).optString(KEY_CAPTIONS_LOCATION).takeIf { it.isNotEmpty() }

    fun serializeCaptions(file: File, language: CaptionsLanguage) = change(file) { put(KEY_CAPTIONS_LANGUAGE, language.name) }

    /**
     * The file is read again for each language compared inside firstOrNull. An unknown or missing
     * name gives default.
     */
    fun deserializeCaptionsLanguage(file: File, default: CaptionsLanguage): CaptionsLanguage =
        CaptionsLanguage.values().firstOrNull { it.name == read(file).optString(KEY_CAPTIONS_LANGUAGE) } ?: default

    private companion object {
        const val KEY_COLOR = "color"
        const val KEY_VIDEO_VOLUME = "videoVolume"
        const val KEY_ADDITIONAL_VOLUME = "additionalSourceVolume"
        const val KEY_TRIMMER = "trimmer"
        const val KEY_TRANSITIONS = "transitions"
        const val KEY_ASPECT = "aspect"
        /**
         * Stored as strings under KEY_ASPECT, where any other aspect is stored as a number.
         */
        const val ASPECT_FREE = "free"
        const val ASPECT_CUSTOM = "custom"
        const val KEY_CAMERA_RECORDINGS = "cameraRecordings"
        const val KEY_CAMERA_EFFECTS = "cameraEffects"
        const val KEY_CAMERA_TRACK = "cameraTrack"
        const val KEY_CAMERA_MAX_DURATION = "cameraMaxDuration"
        const val KEY_ENTRY_POINT = "entryPoint"
        const val KEY_CAPTIONS_LOCATION = "captionsLocation"
        const val KEY_CAPTIONS_LANGUAGE = "captionsLanguage"
    }
}

/** A video source as SerializableVideoSource.create writes it. */
fun JSONObject.asSerializableVideoSource() = SerializableVideoSource(
    sourceUri = Uri.parse(getString("uri")),
    fromPositionMs = getLong("from"),
    toPositionMs = getLong("to"),
    durationMs = getLong("duration"),
    rotation = Rotation.valueOf(getString("rotation")),
    type = VideoSourceType.valueOf(getString("type")),
    pipApplied = optBoolean("pipApplied"),
    additionalAudioSourceUri = Uri.parse(optString("additional_audio_source_uri")),
    containsAudio = optBoolean("containsAudio", true),
)
