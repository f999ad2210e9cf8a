package com.fenriro.sdk.ve.flow.session.serializer

import android.content.Context
import android.net.Uri
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.ASPECT_RATIO_UNKNOWN
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.session.SessionType
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.data.session.SerializableMusicEffect
import com.fenriro.sdk.veui.data.session.SerializableObjectEffect
import com.fenriro.sdk.veui.data.session.SerializableTimedEffect
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Writes the current session as files that [SessionDeserializer] reads back: each media file once
 * under its own name, and exported_draft_meta.json, written last, naming them.
 */
internal class SessionFilesWriter(
    private val context: Context,
    private val editorSessionHelper: EditorSessionHelper,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider
) {

    fun write(dir: File) {
        dir.mkdirs()
        val files = mutableMapOf<Uri, String>()
        fun entry(uri: Uri): String = files.getOrPut(uri) {
            val source = File(requireNotNull(uri.path) { "Not a file: $uri" })
            val name = "${files.size}_${source.name}"
            source.copyTo(File(dir, name), overwrite = true)
            name
        }

        val json = JSONObject().put("entryPoint", editorSessionHelper.getEntryPoint().name.lowercase())
        json.put(SessionType.CAMERA.name.lowercase(), JSONObject().apply {
            put("records", JSONArray())
            editorSessionHelper.getCameraTrack()?.let { track ->
                put("track", JSONObject()
                    .put("sourceUri", entry(track.localUri))
                    .put("title", track.title)
                    .put("artist", track.artist)
                    .put("startOnSourceMs", track.fromMs)
                    .put("effectDurationMs", track.effectDurationMs))
            }
        })
        editorSessionHelper.getLastTrimmerSession()?.let { session ->
            json.put(SessionType.TRIMMER.name.lowercase(), JSONObject()
                .put("records", JSONArray(session.videoRecords.map { record(it, ::entry) }))
                .put("transitions", JSONArray(editorSessionHelper.getTrimmerTransitions().map(::effectId)))
                .put("aspect", (editorSessionHelper.getAspectSettings()?.aspectRatio ?: ASPECT_RATIO_UNKNOWN).aspect))
        }
        editorSessionHelper.getLastEditorSession(false)?.let { session ->
            val effects = editorSessionHelper.getEditorEffects()
            json.put(SessionType.EDITOR.name.lowercase(), JSONObject()
                .put("records", JSONArray(session.videoRecords.map { record(it, ::entry) }))
                .put("musicEffects", JSONArray(effects.musics.map { music(it, ::entry) }))
                .put("textEffects", JSONArray(effects.objects.filterIsInstance<SerializableObjectEffect.Text>().map { text(it, ::entry) }))
                .put("stickerEffects", JSONArray(effects.objects.filterIsInstance<SerializableObjectEffect.Sticker>().map { sticker(it, ::entry) }))
                .put("visualEffects", JSONArray(effects.visuals.map(::timed)))
                .put("color", effects.colorV1?.uri)
                .put("volume", effects.videoVolume.toDouble()))
        }
        File(dir, META_FILE).writeText(json.toString())
    }

    private fun record(video: VideoDetails, entry: (Uri) -> String) = JSONObject()
        .put("type", video.type.name.lowercase())
        .put("sourceUri", entry(video.sourceUri))
        .put("durationMs", video.durationMs)
        .put("speed", video.speed.toDouble())
        .put("fromMs", video.playFromMs)
        .put("toMs", video.playToMs)
        .put("rotation", video.rotation.angle.toInt())
        .put("isPIP", video.pipApplied)
        .put("containsAudio", video.containsAudio)

    private fun music(effect: SerializableMusicEffect, entry: (Uri) -> String) = JSONObject()
        .put("equalizerId", effect.equalizerEffectFilter?.let { graph -> equalizerId(graph) })
        .put("sourceUri", entry(effect.sourceUri))
        .put("playUri", entry(effect.playUri))
        .put("durationMs", effect.effectDurationMs)
        .put("startOnSourceMs", effect.startOnSourceMs)
        .put("startOnTimelineMs", effect.startOnTimelineMs)
        .put("volume", effect.volume.toDouble())
        .put("timelineIndex", effect.timelineIndex)
        .put("title", effect.sourceTitle)
        .put("sourceDurationMs", effect.sourceDurationMs)
        .put("type", effect.type.name.lowercase())
        .put("artist", effect.sourceArtist)

    private fun text(effect: SerializableObjectEffect.Text, entry: (Uri) -> String): JSONObject {
        val params = effect.appearanceParams
        return JSONObject()
            .put("coordinates", coordinates(effect.coordinatesParams))
            .put("startOnTimelineMs", effect.startOnTimelineMs)
            .put("durationMs", effect.effectDurationMs)
            .put("order", effect.creationTimestampMs)
            .put("sourceUri", entry(effect.bitmapUri))
            .put("appearanceParams", JSONObject()
                .put("text", params.text)
                .put("link", params.link)
                .put("alignmentType", params.alignmentType)
                .put("textFontSize", params.textFontSize.toDouble())
                .put("textSegments", JSONArray(params.textSegments.toList()))
                .put("foregroundColor", ContextCompat.getColor(context, params.foregroundColorRes))
                .put("backgroundColor", ContextCompat.getColor(context, params.backgroundColorRes))
                .put("typefaceIndex", params.typefaceIndex.toString())
                .put("isTextFillBackground", params.isTextFillBackground)
                .put("textFontName", params.textFontName)
                .put("isCaptionEffect", params.isCaptionEffect)
                .put("textStyleId", params.textStyleId))
    }

    private fun sticker(effect: SerializableObjectEffect.Sticker, entry: (Uri) -> String) = JSONObject()
        .put("coordinates", coordinates(effect.coordinatesParams))
        .put("startOnTimelineMs", effect.startOnTimelineMs)
        .put("durationMs", effect.effectDurationMs)
        .put("order", effect.creationTimestampMs)
        .put("sourceUri", entry(effect.uri))

    /** A mask is id 100 with its name, the last part of its folder; other effects go by their id. */
    private fun timed(effect: SerializableTimedEffect) = JSONObject()
        .put("id", if (effect.drawableClassName == MaskDrawable::class.java.simpleName) MASK_ID else effectId(effect.drawableClassName))
        .put("info", Uri.parse(effect.uri).lastPathSegment.orEmpty())
        .put("startOnTimelineMs", effect.startOnTimelineMs)
        .put("durationMs", effect.effectDurationMs)
        .put("timelineIndex", effect.timelineIndex)
        .put("uuid", effect.uuid.toString())

    /** Positions as parts of the editor's frame, the inverse of what the deserializer does. */
    private fun coordinates(params: ObjectEffectCoordinatesParams): JSONObject {
        val size = mediaSizeResolver.resolveSize(
            mediaResolutionProvider.provideOptimalEditorVideoSize(),
            editorSessionHelper.getAspectSettings()?.aspectRatio ?: aspectRatioProvider.provide()
        )
        return JSONObject()
            .put("x1", (params.x / size.width).toDouble())
            .put("y1", (params.y / size.height).toDouble())
            .put("x2", ((params.x + params.width) / size.width).toDouble())
            .put("y2", ((params.y + params.height) / size.height).toDouble())
            .put("scale", params.scale.toDouble())
            .put("rotation", params.rotation.toDouble())
    }

    private fun effectId(className: String): Long =
        EFFECT_IDS.firstOrNull { VideoEffectsHelper.getClassByEffectId(it)?.simpleName == className } ?: -1L

    private fun equalizerId(filterGraph: String): Long? = EFFECT_IDS.firstOrNull { id ->
        val clazz = VideoEffectsHelper.getClassByEffectId(id)
        clazz != null && EqualizerEffect::class.java.isAssignableFrom(clazz) &&
            runCatching { (clazz.getDeclaredConstructor().newInstance() as EqualizerEffect).filterGraph == filterGraph }.getOrDefault(false)
    }

    companion object {
        const val META_FILE = "exported_draft_meta.json"
        private const val MASK_ID = 100L
        private val EFFECT_IDS = 0L..999L
    }
}
