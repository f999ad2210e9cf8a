/*
 * Converts the editor session's effect models to org.json objects and back, with one nested object
 * per effect kind. Each kind pairs an asJson writer with an asSerializableList (or asSerializable)
 * reader, and both use the same private key constants. The shared constants and coordinate helpers
 * at the top are reused by Blur, Text and Sticker, while AutoCut and AutoCutTheme build on
 * TimedEffect. Readers walk a JSONArray entry by entry inside runCatching, so an entry that throws
 * while being read is left out and the rest are returned in their original order. Changing a key
 * string or an enum constant name changes what already saved sessions can be read back.
 */
package com.fenriro.sdk.veui.data.session

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.getBooleanOrNull
import com.fenriro.sdk.core.ext.getFloat
import com.fenriro.sdk.core.ext.getFloatOrNull
import com.fenriro.sdk.core.ext.getIntArray
import com.fenriro.sdk.core.ext.getJSONArrayOrNull
import com.fenriro.sdk.core.ext.getLongOrNull
import com.fenriro.sdk.core.ext.getStringOrNull
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Contains serializers of all effects into JSON and back.
 */
object ObjectEffectSessionJsonSerializer {

    /**
     * Keys of the nested coordinates object written by toJson and read by
     * toObjectEffectCoordinatesParams; both helpers must use the same six keys or restored
     * placement values are lost.
     */
    private const val FIELD_COORDINATES_X = "x"
    private const val FIELD_COORDINATES_Y = "y"
    private const val FIELD_COORDINATES_WIDTH = "width"
    private const val FIELD_COORDINATES_HEIGHT = "height"
    private const val FIELD_COORDINATES_SCAlE = "scale"
    private const val FIELD_COORDINATES_ROTATION = "rotation"

    /**
     * Timing and ordering keys shared by the nested objects; a nested object that declares a
     * private constant of the same name uses its own value instead, as TimedEffect does for the
     * timeline index.
     */
    private const val FIELD_START_TIME_MS = "start_time"
    private const val FIELD_DURATION_MS = "duration"
    private const val FIELD_TIMELINE_INDEX = "timeline_index"
    private const val FIELD_CREATION_TIMESTAMP_MS = "creation_timestamp"

    /**
     * Writes the six placement values flat into one JSONObject, which Blur, Text and Sticker store
     * under their coordinates_params key.
     */
    private fun ObjectEffectCoordinatesParams.toJson() =
        JSONObject(
            mapOf(
                FIELD_COORDINATES_X to x,
                FIELD_COORDINATES_Y to y,
                FIELD_COORDINATES_WIDTH to width,
                FIELD_COORDINATES_HEIGHT to height,
                FIELD_COORDINATES_SCAlE to scale,
                FIELD_COORDINATES_ROTATION to rotation
            )
        )

    /**
     * Reads back all six keys with the getFloat extension; when any read throws, the exception
     * reaches the caller's runCatching and the whole effect entry is dropped, not only its
     * coordinates.
     */
    private fun JSONObject.toObjectEffectCoordinatesParams() =
        ObjectEffectCoordinatesParams(
            x = getFloat(FIELD_COORDINATES_X),
            y = getFloat(FIELD_COORDINATES_Y),
            width = getFloat(FIELD_COORDINATES_WIDTH),
            height = getFloat(FIELD_COORDINATES_HEIGHT),
            scale = getFloat(FIELD_COORDINATES_SCAlE),
            rotation = getFloat(FIELD_COORDINATES_ROTATION)
        )

    /**
     * Serializes timeline effects that carry a class name, a numeric type and a free-form info
     * string; AutoCut and each AutoCutTheme reuse it for their effect lists.
     */
    object TimedEffect {

        // Names the key under which callers put the array built from asJson results; nothing in
        // this object reads or writes it.
        const val KEY = "timedEffectsOnVideo"
        private const val FIELD_TYPE = "type"
        private const val FIELD_CLASS_NAME = "class_name"
        private const val FIELD_NAME = "name"
        private const val FIELD_URI = "uri"
        private const val FIELD_ADDITIONAL_INFO = "additional_info"
        // Shadows the shared timeline_index key, so timed effects are stored under "timelineIndex"
        // while the object effects use "timeline_index"; the writer and reader here both see this
        // value.
        private const val FIELD_TIMELINE_INDEX = "timelineIndex"

        private const val FIELD_UUID = "uuid"

        // Writes the ParcelUuid's inner UUID in its string form, which asSerializableList later
        // parses with UUID.fromString.
        fun asJson(effect: SerializableTimedEffect): JSONObject =
            with(effect) {
                JSONObject(
                    mapOf(
                        FIELD_CLASS_NAME to drawableClassName,
                        FIELD_START_TIME_MS to startOnTimelineMs,
                        FIELD_DURATION_MS to effectDurationMs,
                        FIELD_TYPE to type,
                        FIELD_ADDITIONAL_INFO to additionalInfo,
                        FIELD_TIMELINE_INDEX to timelineIndex,
                        FIELD_NAME to name,
                        FIELD_URI to uri,
                        FIELD_UUID to uuid.uuid.toString()
                    )
                )
            }

        // Builds the list in array order and adds an entry only when every step for it succeeds,
        // so an empty array gives an empty list and a corrupt entry is skipped without affecting
        // the others.
        fun asSerializableList(sourceJsonArray: JSONArray): List<SerializableTimedEffect> {
            val timedEffectsList = mutableListOf<SerializableTimedEffect>()
            for (i in 0 until sourceJsonArray.length()) {
                runCatching {
                    sourceJsonArray.getJSONObject(i).run {
                        // class_name, start_time, duration, type and additional_info are required
                        // because get* throws when they are missing, while timelineIndex falls
                        // back to 0 and name and uri fall back to the given default; the uuid is
                        // read with optString but must still parse as a UUID or the entry is
                        // dropped.
                        SerializableTimedEffect(
                            drawableClassName = getString(FIELD_CLASS_NAME),
                            startOnTimelineMs = getLong(FIELD_START_TIME_MS),
                            effectDurationMs = getLong(FIELD_DURATION_MS),
                            type = getInt(FIELD_TYPE),
                            additionalInfo = getString(FIELD_ADDITIONAL_INFO),
                            timelineIndex = optInt(FIELD_TIMELINE_INDEX),
                            name = optString(FIELD_NAME, ""),
                            uri = optString(FIELD_URI, ""),
                            uuid = ParcelUuid(UUID.fromString(optString(FIELD_UUID)))
                        )
                    }
                }.onSuccess { timedEffectsList.add(it) }
            }
            return timedEffectsList
        }
    }

    /**
     * Serializes a pixelation area: its placement, timing, title, string type, the uri of its
     * bitmap and the square size.
     */
    object Blur {
        const val KEY = "pixelateOnVideo"

        private const val FIELD_UUID = "uuid"
        private const val FIELD_COORDINATES_PARAMS = "coordinates_params"
        private const val FIELD_TITLE = "title"
        private const val FIELD_TITLE_INDEX = "title_index"
        /**
         * Here type is a string, unlike the int type of TimedEffect, so the two formats cannot
         * share a reader.
         */
        private const val FIELD_TYPE = "type"
        private const val FIELD_BITMAP_URI = "bitmap_uri"
        private const val FIELD_SQUARE_SIZE = "square_size"

        /**
         * The ParcelUuid and the bitmap Uri are both stored through toString, matching the
         * ParcelUuid.fromString and Uri.parse calls in the reader.
         */
        fun asJson(effect: SerializableObjectEffect.Blur) =
            with(effect) {
                JSONObject(
                    mapOf(
                        FIELD_UUID to uuid.toString(),
                        FIELD_START_TIME_MS to startOnTimelineMs,
                        FIELD_DURATION_MS to effectDurationMs,
                        FIELD_TIMELINE_INDEX to timelineIndex,
                        FIELD_COORDINATES_PARAMS to coordinatesParams.toJson(),
                        FIELD_CREATION_TIMESTAMP_MS to creationTimestampMs,
                        FIELD_TITLE to title,
                        FIELD_TITLE_INDEX to titleIndex,
                        FIELD_TYPE to type,
                        FIELD_BITMAP_URI to bitmapUri.toString(),
                        FIELD_SQUARE_SIZE to squareSize
                    )
                )
            }

        /**
         * Every field is read with a throwing getter, so an entry missing any key written by
         * asJson, including the nested coordinates object, is skipped rather than restored with
         * defaults.
         */
        fun asSerializableList(sourceJsonArray: JSONArray): List<SerializableObjectEffect.Blur> {
            val blurEffectsList = mutableListOf<SerializableObjectEffect.Blur>()
            for (i in 0 until sourceJsonArray.length()) {
                runCatching {
                    sourceJsonArray.getJSONObject(i).run {
                        SerializableObjectEffect.Blur(
                            uuid = ParcelUuid.fromString(getString(FIELD_UUID)),
                            coordinatesParams = getJSONObject(FIELD_COORDINATES_PARAMS).toObjectEffectCoordinatesParams(),
                            startOnTimelineMs = getLong(FIELD_START_TIME_MS),
                            effectDurationMs = getLong(FIELD_DURATION_MS),
                            timelineIndex = getInt(FIELD_TIMELINE_INDEX),
                            creationTimestampMs = getLong(FIELD_CREATION_TIMESTAMP_MS),
                            titleIndex = getInt(FIELD_TITLE_INDEX),
                            title = getString(FIELD_TITLE),
                            type = getString(FIELD_TYPE),
                            bitmapUri = Uri.parse(getString(FIELD_BITMAP_URI)),
                            squareSize = getInt(FIELD_SQUARE_SIZE)
                        )
                    }
                }.onSuccess { blurEffectsList.add(it) }
            }
            return blurEffectsList
        }
    }

    /**
     * Serializes text overlays as timing plus two nested objects: the shared coordinates and an
     * appearance object built by the private helpers below.
     */
    object Text {
        const val KEY = "textOnVideo"

        private const val FIELD_UUID = "uuid"
        private const val FIELD_BITMAP_URI = "bitmap_uri"
        private const val FIELD_APPEARANCE_PARAMS = "appearance_params"
        private const val FIELD_COORDINATES_PARAMS = "coordinates_params"

        /**
         * Keys inside the nested appearance object, not the top-level text entry; the keys from
         * font name on are read with defaults, so entries saved without them still load.
         */
        private const val FIELD_APPEARANCE_TEXT = "text"
        private const val FIELD_APPEARANCE_ALIGNMENT_TYPE = "alignment_type"
        private const val FIELD_APPEARANCE_TYPEFACE_INDEX = "typeface_index"
        private const val FIELD_APPEARANCE_TEXT_FILL_BACKGROUND = "text_fill_background"
        private const val FIELD_APPEARANCE_FOREGROUND_COLOR_RES = "foreground_color"
        private const val FIELD_APPEARANCE_BACKGROUND_COLOR_RES = "background_color"
        private const val FIELD_APPEARANCE_TEXT_FONT_NAME = "text_font_name"
        private const val FIELD_IS_CAPTION_EFFECT = "is_caption_effect"
        private const val FIELD_LINK = "link"
        private const val FIELD_TEXT_STYLE_ID = "text_style_id"
        private const val FIELD_TEXT_FONT_SIZE = "text_font_size"
        private const val FIELD_TEXT_SEGMENTS = "text_segments"

        /**
         * Unlike Blur and Sticker, no title or type is written here; all styling lives in the
         * appearance_params object.
         */
        fun asJson(textEffect: SerializableObjectEffect.Text) =
            with(textEffect) {
                JSONObject(
                    mapOf(
                        FIELD_UUID to uuid.toString(),
                        FIELD_BITMAP_URI to bitmapUri.toString(),
                        FIELD_START_TIME_MS to startOnTimelineMs,
                        FIELD_DURATION_MS to effectDurationMs,
                        FIELD_TIMELINE_INDEX to timelineIndex,
                        FIELD_APPEARANCE_PARAMS to appearanceParams.toJson(),
                        FIELD_COORDINATES_PARAMS to coordinatesParams.toJson(),
                        FIELD_CREATION_TIMESTAMP_MS to creationTimestampMs
                    )
                )
            }

        /**
         * All top-level keys are required and the appearance object goes through
         * toTextOnVideoAppearanceParams; an exception from either nested conversion drops the
         * whole entry.
         */
        fun asSerializableList(sourceJsonArray: JSONArray): List<SerializableObjectEffect.Text> {
            val textEffectsList = mutableListOf<SerializableObjectEffect.Text>()
            for (i in 0 until sourceJsonArray.length()) {
                runCatching {
                    sourceJsonArray.getJSONObject(i).run {
                        SerializableObjectEffect.Text(
                            uuid = ParcelUuid.fromString(getString(FIELD_UUID)),
                            bitmapUri = Uri.parse(getString(FIELD_BITMAP_URI)),
                            appearanceParams = getJSONObject(FIELD_APPEARANCE_PARAMS).toTextOnVideoAppearanceParams(),
                            coordinatesParams = getJSONObject(FIELD_COORDINATES_PARAMS).toObjectEffectCoordinatesParams(),
                            startOnTimelineMs = getLong(FIELD_START_TIME_MS),
                            effectDurationMs = getLong(FIELD_DURATION_MS),
                            timelineIndex = getInt(FIELD_TIMELINE_INDEX),
                            creationTimestampMs = getLong(FIELD_CREATION_TIMESTAMP_MS)
                        )
                    }
                }.onSuccess { textEffectsList.add(it) }
            }
            return textEffectsList
        }

        /**
         * Text segments are wrapped in a JSONArray so the reader can fetch them with
         * getJSONArrayOrNull and turn them back with getIntArray.
         */
        private fun TextOnVideoAppearanceParams.toJson() =
            JSONObject(
                mapOf(
                    FIELD_APPEARANCE_TEXT to text,
                    FIELD_APPEARANCE_ALIGNMENT_TYPE to alignmentType,
                    FIELD_APPEARANCE_TYPEFACE_INDEX to typefaceIndex,
                    FIELD_APPEARANCE_TEXT_FILL_BACKGROUND to isTextFillBackground,
                    FIELD_APPEARANCE_FOREGROUND_COLOR_RES to foregroundColorRes,
                    FIELD_APPEARANCE_BACKGROUND_COLOR_RES to backgroundColorRes,
                    FIELD_APPEARANCE_TEXT_FONT_NAME to textFontName,
                    FIELD_IS_CAPTION_EFFECT to isCaptionEffect,
                    FIELD_LINK to link,
                    FIELD_TEXT_STYLE_ID to textStyleId,
                    FIELD_TEXT_FONT_SIZE to textFontSize,
                    FIELD_TEXT_SEGMENTS to JSONArray(textSegments)
                )
            )

        /**
         * The first six keys are required and the rest fall back when absent: font name to an
         * empty string, caption flag to false, link to null, style id to TextStyleType.None.id,
         * font size to 0f and segments to whatever getIntArray makes of an empty JSONArray. For
         * example, an object holding only the six required keys still yields a non-caption effect
         * with no link.
         */
        private fun JSONObject.toTextOnVideoAppearanceParams() =
            with(this) {
                TextOnVideoAppearanceParams(
                    text = getString(FIELD_APPEARANCE_TEXT),
                    alignmentType = getInt(FIELD_APPEARANCE_ALIGNMENT_TYPE),
                    foregroundColorRes = getInt(FIELD_APPEARANCE_FOREGROUND_COLOR_RES),
                    backgroundColorRes = getInt(FIELD_APPEARANCE_BACKGROUND_COLOR_RES),
                    typefaceIndex = getInt(FIELD_APPEARANCE_TYPEFACE_INDEX),
                    isTextFillBackground = getBoolean(FIELD_APPEARANCE_TEXT_FILL_BACKGROUND),
                    textFontName = getStringOrNull(FIELD_APPEARANCE_TEXT_FONT_NAME) ?: "",
                    isCaptionEffect = getBooleanOrNull(FIELD_IS_CAPTION_EFFECT) ?: false,
                    link = getStringOrNull(FIELD_LINK),
                    textStyleId = getLongOrNull(FIELD_TEXT_STYLE_ID) ?: TextStyleType.None.id,
                    textFontSize = getFloatOrNull(FIELD_TEXT_FONT_SIZE) ?: 0.0f,
                    textSegments = (getJSONArrayOrNull(FIELD_TEXT_SEGMENTS) ?: JSONArray()).getIntArray(),
                )
            }
    }

    /**
     * Serializes audio tracks placed on the timeline, including source trimming, volume, equalizer
     * name, fade durations and track metadata.
     */
    object Music {
        const val KEY = "musicOnVideo"

        private const val FIELD_UUID = "uuid"
        private const val FIELD_SOURCE_URI = "source_uri"
        /**
         * The "transformed_uri" key holds playUri, so the key string and the property name differ;
         * trace this value by the constant.
         */
        private const val FIELD_PLAY_URI = "transformed_uri"
        private const val FIELD_INITIAL_URI = "initial_uri"
        private const val FIELD_EQUALIZER_EFFECT_NAME = "equalizer_effect"
        private const val FIELD_START_ON_SOURCE_MS = "start_on_source"
        private const val FIELD_SOURCE_DURATION_MS = "source_duration"
        private const val FIELD_NORMAL_SPEED_DURATION_MS = "normal_speed_duration"
        private const val FIELD_SOURCE_TITLE = "source_title"
        private const val FIELD_SOURCE_ARTIST = "source_artist"
        private const val FIELD_TYPE = "type"
        /**
         * Stored as the raw float and read back with getFloat; no range is checked in either
         * direction.
         */
        private const val FIELD_VOLUME = "volume"
        private const val FIELD_FADE_IN_DURATION = "fade_in_duration"
        private const val FIELD_FADE_OUT_DURATION = "fade_out_duration"
        private const val FIELD_COVER_URL = "cover_url"
        private const val FIELD_SOURCE_TRACK_URL = "source_track_url"
        private const val FIELD_SUBTITLE = "subtitle"

        /**
         * The fade effect is flattened into two top-level fields, and the type enum is stored by
         * its name, so renaming a MusicEffectType constant makes older entries fail valueOf and
         * get dropped on load.
         */
        fun asJson(effect: SerializableMusicEffect) =
            with(effect) {
                JSONObject(
                    mapOf(
                        FIELD_UUID to uuid.toString(),
                        FIELD_SOURCE_URI to sourceUri.toString(),
                        FIELD_SOURCE_TITLE to sourceTitle,
                        FIELD_SOURCE_ARTIST to sourceArtist,
                        FIELD_TIMELINE_INDEX to timelineIndex,
                        FIELD_SOURCE_DURATION_MS to sourceDurationMs,
                        FIELD_START_ON_SOURCE_MS to startOnSourceMs,
                        FIELD_DURATION_MS to effectDurationMs,
                        FIELD_START_TIME_MS to startOnTimelineMs,
                        FIELD_VOLUME to volume,
                        FIELD_PLAY_URI to playUri.toString(),
                        FIELD_EQUALIZER_EFFECT_NAME to equalizerEffectFilter,
                        FIELD_TYPE to type.name,
                        FIELD_NORMAL_SPEED_DURATION_MS to normalSpeedEffectDurationMs,
                        FIELD_INITIAL_URI to initialUri.toString(),
                        FIELD_FADE_IN_DURATION to fadeEffect.fadeInDurationMs,
                        FIELD_FADE_OUT_DURATION to fadeEffect.fadeOutDurationMs,
                        FIELD_COVER_URL to coverUrl,
                        FIELD_SOURCE_TRACK_URL to sourceTrackUrl,
                        FIELD_SUBTITLE to subtitle
                    )
                )
            }

        /**
         * Most fields are required. sourceArtist and equalizerEffectFilter may come back null
         * through getStringOrNull, and cover url, track url and subtitle use optString, so entries
         * saved without those three still load with optString's default value.
         */
        fun asSerializableList(sourceJsonArray: JSONArray): List<SerializableMusicEffect> {
            val musicEffectList = mutableListOf<SerializableMusicEffect>()
            for (i in 0 until sourceJsonArray.length()) {
                runCatching {
                    sourceJsonArray.getJSONObject(i).run {
                        // fadeEffect is rebuilt from the two flat fields written by asJson; both
                        // are read with getLong, so an entry lacking either is skipped.
                        SerializableMusicEffect(
                            uuid = ParcelUuid.fromString(getString(FIELD_UUID)),
                            sourceUri = Uri.parse(getString(FIELD_SOURCE_URI)),
                            sourceTitle = getString(FIELD_SOURCE_TITLE),
                            sourceArtist = getStringOrNull(FIELD_SOURCE_ARTIST),
                            timelineIndex = getInt(FIELD_TIMELINE_INDEX),
                            sourceDurationMs = getLong(FIELD_SOURCE_DURATION_MS),
                            startOnSourceMs = getLong(FIELD_START_ON_SOURCE_MS),
                            effectDurationMs = getLong(FIELD_DURATION_MS),
                            startOnTimelineMs = getLong(FIELD_START_TIME_MS),
                            volume = getFloat(FIELD_VOLUME),
                            playUri = Uri.parse(getString(FIELD_PLAY_URI)),
                            equalizerEffectFilter = getStringOrNull(FIELD_EQUALIZER_EFFECT_NAME),
                            type = MusicEffectType.valueOf(getString(FIELD_TYPE)),
                            normalSpeedEffectDurationMs = getLong(FIELD_NORMAL_SPEED_DURATION_MS),
                            initialUri = Uri.parse(getString(FIELD_INITIAL_URI)),
                            fadeEffect = FadeEffect(
                                fadeInDurationMs = getLong(FIELD_FADE_IN_DURATION),
                                fadeOutDurationMs = getLong(FIELD_FADE_OUT_DURATION)
                            ),
                            coverUrl = optString(FIELD_COVER_URL),
                            sourceTrackUrl = optString(FIELD_SOURCE_TRACK_URL),
                            subtitle = optString(FIELD_SUBTITLE)
                        )
                    }
                }.onSuccess { musicEffectList.add(it) }
            }
            return musicEffectList
        }
    }

    /**
     * Serializes image stickers with their placement, timing, title and a high-resolution flag and
     * url.
     */
    object Sticker {
        private const val FIELD_UUID = "uuid"
        private const val FIELD_URI = "uri"
        private const val FIELD_COORDINATES_PARAMS = "coordinates_params"
        private const val FIELD_TITLE = "title"
        private const val FIELD_HI_RES_URL = "hi_res_url"
        private const val FIELD_IS_HI_RES = "is_hi_res"

        /**
         * The stored key string differs from the object's name; callers use this value for the
         * sticker array.
         */
        const val KEY = "gifOnVideo"

        fun asJson(effect: SerializableObjectEffect.Sticker) =
            with(effect) {
                JSONObject(
                    mapOf(
                        FIELD_UUID to uuid.toString(),
                        FIELD_URI to uri.toString(),
                        FIELD_START_TIME_MS to startOnTimelineMs,
                        FIELD_DURATION_MS to effectDurationMs,
                        FIELD_TIMELINE_INDEX to timelineIndex,
                        FIELD_TITLE to title,
                        FIELD_COORDINATES_PARAMS to coordinatesParams.toJson(),
                        FIELD_CREATION_TIMESTAMP_MS to creationTimestampMs,
                        FIELD_IS_HI_RES to isHiRes,
                        FIELD_HI_RES_URL to hiResUrl,
                    )
                )
            }

        /**
         * is_hi_res and hi_res_url are read with throwing getters like the rest, so sticker
         * entries written without those keys are skipped rather than defaulted.
         */
        fun asSerializableList(sourceJsonArray: JSONArray): List<SerializableObjectEffect.Sticker> {
            val stickerEffectList = mutableListOf<SerializableObjectEffect.Sticker>()
            for (i in 0 until sourceJsonArray.length()) {
                runCatching {
                    sourceJsonArray.getJSONObject(i).run {
                        SerializableObjectEffect.Sticker(
                            uuid = ParcelUuid.fromString(getString(FIELD_UUID)),
                            coordinatesParams = getJSONObject(FIELD_COORDINATES_PARAMS).toObjectEffectCoordinatesParams(),
                            startOnTimelineMs = getLong(FIELD_START_TIME_MS),
                            effectDurationMs = getLong(FIELD_DURATION_MS),
                            timelineIndex = getInt(FIELD_TIMELINE_INDEX),
                            creationTimestampMs = getLong(FIELD_CREATION_TIMESTAMP_MS),
                            uri = Uri.parse(getString(FIELD_URI)),
                            title = getString(FIELD_TITLE),
                            isHiRes = getBoolean(FIELD_IS_HI_RES),
                            hiResUrl = getString(FIELD_HI_RES_URL)
                        )
                    }
                }.onSuccess { stickerEffectList.add(it) }
            }
            return stickerEffectList
        }
    }

    /**
     * Wraps the list of auto-cut themes together with the index of the selected one.
     */
    object AutoCutThemes {

        const val KEY = "autocutThemes"

        private const val FIELD_SELECTED_INDEX = "selectedIndex"
        private const val FIELD_THEMES = "themes"

        /**
         * Each theme is serialized by AutoCutTheme.asJson and collected into one JSONArray in list
         * order, so the selected index is stored as a position in that array.
         */
        fun asJson(autoCutTheme: SerializableAutoCutThemes) =
            with(autoCutTheme) {
                JSONObject(
                    mapOf(
                        FIELD_SELECTED_INDEX to selectedThemeIndex,
                        FIELD_THEMES to JSONArray(themes.map { AutoCutTheme.asJson(it) }),
                    )
                )
            }

        /**
         * Returns null only when the themes key is missing or is not an array. A missing or
         * non-numeric selectedIndex becomes 0 through optInt, and themes that fail to parse are
         * skipped inside AutoCutTheme.asSerializableList.
         */
        fun asSerializable(jsonObject: JSONObject): SerializableAutoCutThemes? {
            val selectedIndex = jsonObject.optInt(FIELD_SELECTED_INDEX)

            return jsonObject.optJSONArray(FIELD_THEMES)?.let {
                SerializableAutoCutThemes(
                    selectedThemeIndex = selectedIndex,
                    themes = AutoCutTheme.asSerializableList(it)
                )
            }
        }
    }

    /**
     * Stores the timed effects produced by auto-cut as one array under "effects", using the
     * TimedEffect format for each element.
     */
    object AutoCut {

        const val KEY = "autocut"

        private const val FIELD_EFFECTS = "effects"

        fun asJson(effects: SerializableAutoCutEffects) =
            JSONObject(
                mapOf(
                    FIELD_EFFECTS to JSONArray(effects.effects.map { TimedEffect.asJson(it) }),
                )
            )

        /**
         * Never returns null: a missing effects array is replaced by an empty JSONArray, which
         * gives an empty effects list.
         */
        fun asSerializable(jsonObject: JSONObject) =
            SerializableAutoCutEffects(
                effects = TimedEffect.asSerializableList(
                    jsonObject.optJSONArray(FIELD_EFFECTS) ?: JSONArray()
                ),
            )
    }

    /**
     * Serializes one auto-cut theme: track metadata and trim points, its video sources and its
     * timed effects.
     */
    object AutoCutTheme {
        private const val FIELD_TRACK_ID = "trackId"
        private const val FIELD_TRACK_NAME = "trackName"
        private const val FIELD_TRACK_ARTIST = "trackArtist"
        private const val FIELD_SUBTITLE = "subtitle"
        private const val FIELD_TRACK_URL = "trackUrl"
        private const val FIELD_TRACK_COVER_URL = "trackCoverUrl"
        private const val FIELD_TRACK_START = "trackStart"
        private const val FIELD_TRACK_END = "trackEnd"
        private const val FIELD_TRACK_DURATION = "trackDuration"
        private const val FIELD_SOURCES = "sources"
        private const val FIELD_EFFECTS = "effects"

        /**
         * Video sources become maps through toJsonObject and effects go through
         * TimedEffect.asJson; both lists are stored as arrays in their original order.
         */
        fun asJson(autoCutTheme: SerializableAutoCutTheme) =
            with(autoCutTheme) {
                JSONObject(
                    mapOf(
                        FIELD_TRACK_ID to trackId,
                        FIELD_TRACK_NAME to trackName,
                        FIELD_TRACK_ARTIST to trackArtist,
                        FIELD_TRACK_URL to trackUrl,
                        FIELD_TRACK_COVER_URL to trackCoverUrl,
                        FIELD_TRACK_START to trackStart,
                        FIELD_TRACK_END to trackEnd,
                        FIELD_TRACK_DURATION to trackDuration,
                        FIELD_SUBTITLE to subtitle,
                        FIELD_SOURCES to JSONArray(videos.map { it.toJsonObject() }),
                        FIELD_EFFECTS to JSONArray(effects.map { TimedEffect.asJson(it) })
                    )
                )
            }

        /**
         * Returns a plain map rather than a JSONObject, and the JSONArray built in asJson wraps
         * each map as a JSON object. Rotation and type are stored by enum name and read back with
         * valueOf. Only these seven values are written, so the reader supplies fixed values for
         * the other two constructor parameters.
         */
        private fun SerializableVideoSource.toJsonObject(): Map<String, Any> =
            mapOf(
                FIELD_SOURCE_URI to sourceUri.toString(),
                FIELD_SOURCE_FROM_MS to fromPositionMs,
                FIELD_SOURCES_TO_MS to toPositionMs,
                FIELD_DURATION_MS to durationMs,
                FIELD_SOURCES_ROTATION to rotation.name,
                FIELD_SOURCES_TYPE to type.name,
                FIELD_CONTAINS_AUDIO to containsAudio,
            )

        /**
         * Every theme field uses an opt getter, so missing keys give empty or zero values instead
         * of dropping the theme. An entry is skipped only when the element is not an object or
         * building it throws, and missing effects or sources arrays give empty lists.
         */
        fun asSerializableList(sourceJsonArray: JSONArray): List<SerializableAutoCutTheme> {
            val autoCutThemes = mutableListOf<SerializableAutoCutTheme>()
            for (i in 0 until sourceJsonArray.length()) {
                runCatching {
                    sourceJsonArray.getJSONObject(i).run {
                        SerializableAutoCutTheme(
                            trackId = optString(FIELD_TRACK_ID),
                            trackName = optString(FIELD_TRACK_NAME),
                            trackArtist = optString(FIELD_TRACK_ARTIST),
                            trackUrl = optString(FIELD_TRACK_URL),
                            trackCoverUrl = optString(FIELD_TRACK_COVER_URL),
                            trackStart = optLong(FIELD_TRACK_START),
                            trackEnd = optLong(FIELD_TRACK_END),
                            trackDuration = optLong(FIELD_TRACK_DURATION),
                            subtitle = optString(FIELD_SUBTITLE),
                            effects = TimedEffect.asSerializableList(
                                optJSONArray(FIELD_EFFECTS) ?: JSONArray()
                            ),
                            videos = extractVideoSourceParams(
                                optJSONArray(FIELD_SOURCES) ?: JSONArray()
                            )
                        )
                    }
                }.onSuccess { autoCutThemes.add(it) }
            }
            return autoCutThemes
        }

        // video sources data fields
        private const val FIELD_SOURCE_URI = "uri"
        /**
         * Video source keys, used inside each theme's sources array; the duration constant here
         * shadows the shared one with the same string, so both name "duration".
         */
        private const val FIELD_SOURCE_FROM_MS = "from"
        private const val FIELD_SOURCES_TO_MS = "to"
        private const val FIELD_DURATION_MS = "duration"
        private const val FIELD_SOURCES_ROTATION = "rotation"
        private const val FIELD_SOURCES_TYPE = "type"
        private const val FIELD_CONTAINS_AUDIO = "containsAudio"

        /**
         * Parses each source separately under runCatching, so a source with a missing key or a bad
         * rotation or type name is left out while the theme itself is kept.
         */
        private fun extractVideoSourceParams(sourceJsonArray: JSONArray): List<SerializableVideoSource> =
            mutableListOf<SerializableVideoSource>().also { sourceList ->
                for (i in 0 until sourceJsonArray.length()) {
                    runCatching {
                        sourceJsonArray.getJSONObject(i).run {
                            // Stored uris may contain escaping backslashes
                            val sourceUri = getString(FIELD_SOURCE_URI).replace("\\", "")
                            // The two positional arguments are not stored in JSON, so every
                            // restored source gets false and Uri.EMPTY for them whatever it held
                            // when saved. Rotation and type must match a Rotation or
                            // VideoSourceType constant name, or valueOf throws and the source is
                            // skipped.
                            SerializableVideoSource(
                                sourceUri = Uri.parse(sourceUri),
                                fromPositionMs = getLong(FIELD_SOURCE_FROM_MS),
                                toPositionMs = getLong(FIELD_SOURCES_TO_MS),
                                durationMs = getLong(FIELD_DURATION_MS),
                                rotation = Rotation.valueOf(getString(FIELD_SOURCES_ROTATION)),
                                type = VideoSourceType.valueOf(getString(FIELD_SOURCES_TYPE)),
                                false,
                                Uri.EMPTY,
                                containsAudio = getBoolean(FIELD_CONTAINS_AUDIO)
                            )
                        }
                    }.onSuccess { sourceList.add(it) }
                }
            }
    }
}
