/*
 * Rebuilds an exported draft session from a meta JSON read through the injected readFile callback,
 * restoring camera, trimmer and editor state into the editor session helper. deserialize reads the
 * meta object, sets the entry point, then handles the camera, trimmer and editor sections in that
 * order, skipping any that are absent. Every referenced media file is copied into a local storage
 * directory through copyFile, which caches copies by name so a repeated reference reuses one copy.
 * Copied videos and audio tracks are validated and deleted when rejected. The aspect ratio of the
 * first accepted video is shared state consulted when the trimmer aspect is unknown.
 */
package com.fenriro.sdk.ve.flow.session.serializer

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.core.ASPECT_RATIO_UNKNOWN
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaSessionStorageProvider
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.session.SessionType
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.SerializableCameraTrack
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getBooleanOrNull
import com.fenriro.sdk.core.ext.getFloat
import com.fenriro.sdk.core.ext.getFloatOrNull
import com.fenriro.sdk.core.ext.getIntArray
import com.fenriro.sdk.core.ext.getJSONArrayOrNull
import com.fenriro.sdk.core.ext.getLongOrNull
import com.fenriro.sdk.core.ext.getStringOrNull
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.data.session.SerializableAutoCutEffects
import com.fenriro.sdk.veui.data.session.SerializableColorV1Effect
import com.fenriro.sdk.veui.data.session.SerializableEditorEffects
import com.fenriro.sdk.veui.data.session.SerializableMusicEffect
import com.fenriro.sdk.veui.data.session.SerializableObjectEffect
import com.fenriro.sdk.veui.data.session.SerializableTimedEffect
import com.fenriro.sdk.veui.data.session.SerializableVideoPlaylist
import com.fenriro.sdk.veui.data.session.SerializableVideoSource
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The readFile callback takes an entry name and hands its stream to the receiver; every read of
 * the meta JSON and of media files goes through it.
 */
internal class SessionDeserializer(
    private val context: Context,
    private val editorSessionHelper: EditorSessionHelper,
    private val storageProvider: MediaSessionStorageProvider,
    private val editorEffects: EditorEffects,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val colorProvider: TextOnVideoColorProvider,
    private val arEffectsRepository: ArEffectsRepository,
    private val trackValidator: TrackDataValidator,
    private val videoValidator: MediaDataGalleryValidator,
    private val readFile: (fileName: String, receiver: (stream: InputStream) -> Unit) -> Unit
) {
    /**
     * Stays unknown until calculateFirstVideoAspectRatio finds metadata for an accepted video;
     * after that it is never overwritten, so later records cannot change it.
     */
    private var firstVideoAspectRatio: AspectRatio = ASPECT_RATIO_UNKNOWN

    /**
     * Maps a source file name to the Uri of its local copy, so a file referenced twice, such as a
     * music source reused as the play track, is read and written only once per deserializer.
     */
    private val filesCache = mutableMapOf<String, Uri>()

    /**
     * The order matters: camera and trimmer records set firstVideoAspectRatio, and the trimmer
     * stores aspect settings that the editor's coordinate scaling later reads from the helper.
     * Errors other than caught visual-effect JSON errors propagate out of this call.
     */
    suspend fun deserialize() {
        val json = readMetaJson()

        // The stored name is uppercased before lookup, so a lowercase value in the JSON still
        // matches.
        val entryPointStr = json.optString("entryPoint")
        editorSessionHelper.setEntryPoint(EntryPoint.fromString(entryPointStr.uppercase()))

        // Section keys are the lowercase SessionType names, e.g. the CAMERA type is read from the
        // "camera" key.
        json.optJSONObject(SessionType.CAMERA.name.lowercase())?.let { cameraJson ->
            deserializeCamera(cameraJson)
        }

        json.optJSONObject(SessionType.TRIMMER.name.lowercase())?.let { trimmerJson ->
            deserializeTrimmer(trimmerJson)
        }

        json.optJSONObject(SessionType.EDITOR.name.lowercase())?.let { editorJson ->
            deserializeEditor(editorJson)
        }
    }

    /**
     * readFile passes the stream to the lambda, so the parsed object is captured in a local var;
     * if the receiver is never invoked, json stays null and an IOException is thrown instead.
     * Malformed text makes the JSONObject constructor throw JSONException.
     */
    private fun readMetaJson(): JSONObject {
        var json: JSONObject? = null

        readFile("exported_draft_meta.json") { stream ->
            val text = stream.reader().readText()
            json = JSONObject(text)
        }

        return json ?: throw IOException("Cant read meta")
    }

    /**
     * Records are required here; a missing "records" array throws JSONException. The camera track
     * is optional and is set to null when absent or rejected.
     */
    private fun deserializeCamera(cameraJson: JSONObject) {
        val recordsArray = cameraJson.getJSONArray("records")

        // Copies and validates the recorded files; the resulting list is not kept
        (0 until recordsArray.length())
            .map { index ->
                deserializeVideoRecord(recordsArray.getJSONObject(index))
            }

        editorSessionHelper.setCameraTrack(cameraJson.optJSONObject("track")?.let(::deserializeCameraTrack))
    }

    /**
     * Returns null after deleting the copy when the track validator does not report ACCEPTABLE;
     * title, start and duration are required fields, artist is optional.
     */
    private fun deserializeCameraTrack(trackJson: JSONObject): SerializableCameraTrack? {
        val sourceUri = trackJson.getString("sourceUri")
        val copiedCameraTrackUri = copyFile(sourceUri, storageProvider.audioDir)
        val isValid = trackValidator.validateByUri(copiedCameraTrackUri, 0L) == TrackDataValidationResult.ACCEPTABLE

        if (!isValid) {
            copiedCameraTrackUri.toFile().delete()
            return null
        }

        return SerializableCameraTrack(
            id = UUID.randomUUID(),
            localUri = copiedCameraTrackUri,
            title = trackJson.getString("title"),
            artist = trackJson.getStringOrNull("artist"),
            fromMs = trackJson.getLong("startOnSourceMs"),
            effectDurationMs = trackJson.getLong("effectDurationMs")
        )
    }

    /**
     * Video records that fail copying validation are dropped, so the playlist may hold fewer
     * sources than the JSON lists.
     */
    private fun deserializeTrimmer(trimmerJson: JSONObject) {
        editorSessionHelper.getSessionParamsFile()
        val recordsArray = trimmerJson.getJSONArray("records")

        val sourceList = (0 until recordsArray.length())
            .map { index ->
                val videoRangeData = deserializeVideoRecord(recordsArray.getJSONObject(index))
                videoRangeData?.toSerializableData()
            }
            .filterNotNull()

        // Transitions are stored as effect IDs and become effect class simple names; an ID with no
        // known class becomes an empty name rather than being removed, so the list length matches
        // the JSON array.
        val transitionsArray = trimmerJson.getJSONArray("transitions")
        val effectsList = (0 until transitionsArray.length())
            .map { index ->
                val effectId = transitionsArray.getLong(index)
                VideoEffectsHelper.getClassByEffectId(effectId)?.simpleName ?: ""
            }

        editorSessionHelper.setTrimmerVideoPlaylist(SerializableVideoPlaylist(sourceList, effectsList))

        // When the stored aspect equals the unknown marker's value, the first accepted video's
        // ratio is used as the original aspect; that ratio comes from camera or trimmer records
        // read so far and may itself still be unknown.
        val aspect = trimmerJson.getDouble("aspect")
        if (aspect != ASPECT_RATIO_UNKNOWN.aspect) {
            editorSessionHelper.setAspectSettings(EditorAspectSettings.detectAspectSettings(aspect))
        } else {
            editorSessionHelper.setAspectSettings(EditorAspectSettings.Original(firstVideoAspectRatio))
        }
    }

    /**
     * Suspends because AR effect data may need to be fetched from the repository. The playlist is
     * set before effects are parsed; musics are filtered for rejected tracks, while text and
     * sticker effects are all kept.
     */
    private suspend fun deserializeEditor(editorJson: JSONObject) {
        editorSessionHelper.getSessionParamsFile()
        val recordsArray = editorJson.getJSONArray("records")

        val sourceList = (0 until recordsArray.length())
            .map { index ->
                val videoRangeData = deserializeVideoRecord(recordsArray.getJSONObject(index))
                videoRangeData?.toSerializableData()
            }
            .filterNotNull()

        editorSessionHelper.setEditorVideoPlaylist(SerializableVideoPlaylist(sourceList, emptyList()))

        val musicArray = editorJson.getJSONArray("musicEffects")
        val musicEffects = (0 until musicArray.length())
            .map { index -> deserializeMusicEffect(musicArray.getJSONObject(index)) }
            .filterNotNull()

        val textArray = editorJson.getJSONArray("textEffects")
        val textIndex = 0
        // Text and sticker indices each start at zero, so the first text and the first sticker
        // both get timelineIndex 0.
        val textEffects = (0 until textArray.length())
            .map { index -> deserializeTextEffect(textArray.getJSONObject(index), textIndex + index) }

        val stickerArray = editorJson.getJSONArray("stickerEffects")
        val stickerIndex = 0
        val stickerEffects = (0 until stickerArray.length())
            .map { index -> deserializeStickerEffect(stickerArray.getJSONObject(index), stickerIndex + index) }

        // Any non-success loading result is replaced with an empty list; a mask effect then fails
        // its lookup with an IOException, which the JSONException handler below does not catch.
        val arEffectsLoadingResult = (arEffectsRepository.getEffects() as? EffectsLoadingResult.Success<List<ArEffect>>)
            ?: EffectsLoadingResult.Success(emptyList())

        // Only JSON errors while parsing visual effects are tolerated: they are logged and all
        // visual effects are dropped together, not just the faulty one.
        val visualEffects = try {
            val effectsArray = editorJson.getJSONArray("visualEffects")

            (0 until effectsArray.length())
                .map { index ->
                    deserializeTimedEffect(effectsArray.getJSONObject(index), arEffectsLoadingResult.data)
                }
        } catch (e: JSONException) {
            SdkLogger.warning(TAG, "Cannot parse effect JSON", e)
            emptyList()
        }

        // Color is optional, volume is required; the additional source volume is always 1 and
        // auto-cut effects start from their defaults.
        editorSessionHelper.setEditorEffects(SerializableEditorEffects(
            colorV1 = editorJson.getStringOrNull("color")?.let(::SerializableColorV1Effect),
            videoVolume = editorJson.getFloat("volume"),
            additionalSourceVolume = 1f,
            musics = musicEffects,
            objects = textEffects + stickerEffects,
            visuals = visualEffects,
            autocut = SerializableAutoCutEffects()
        ))
    }

    /**
     * Each text effect gets a fresh random UUID; its rendered bitmap is copied into the movies
     * directory and the stored "order" value becomes its creation timestamp.
     */
    private fun deserializeTextEffect(textJson: JSONObject, positionIndex: Int): SerializableObjectEffect.Text {
        return SerializableObjectEffect.Text(
            uuid = ParcelUuid(UUID.randomUUID()),
            coordinatesParams = deserializeEffectCoordinates(textJson.getJSONObject("coordinates")),
            startOnTimelineMs = textJson.getLong("startOnTimelineMs"),
            effectDurationMs = textJson.getLong("durationMs"),
            timelineIndex = positionIndex,
            appearanceParams = deserializeTextParams(textJson.getJSONObject("appearanceParams")),
            bitmapUri = textJson.getString("sourceUri").let { sourceUri ->
                copyFile(
                    fileName = sourceUri,
                    directory = storageProvider.moviesDir
                )
            },
            creationTimestampMs = textJson.getLong("order")
        )
    }

    /**
     * Colors are stored as ARGB ints and mapped back to resource IDs by resolving each provided
     * resource through ContextCompat and taking the first whose value equals the stored int.
     */
    private fun deserializeTextParams(appearanceJson: JSONObject): TextOnVideoAppearanceParams {
        val fgColor = appearanceJson.getInt("foregroundColor")
        // An unmatched foreground color falls back to the provider's default foreground resource.
        val foregroundColorResource = colorProvider.textColorResourcesList
            .firstOrNull { ContextCompat.getColor(context, it) == fgColor }
            ?: colorProvider.defaultForegroundColorResource

        // An unmatched background color is derived by colorProvider from the chosen foreground
        // resource.
        val bgColor = appearanceJson.getInt("backgroundColor")
        val backgroundColorResource = colorProvider.textColorResourcesList
            .firstOrNull { ContextCompat.getColor(context, it) == bgColor }
            ?: colorProvider.findColorResource(foregroundColorResource, true)

        // Optional fields get defaults: font size 0, no segments from an empty array, typeface 0
        // when its string is absent or not numeric, empty font name, not a caption, and the None
        // text style.
        return TextOnVideoAppearanceParams(
            text = appearanceJson.getString("text"),
            link = appearanceJson.getStringOrNull("link"),
            alignmentType = appearanceJson.getInt("alignmentType"),
            textFontSize = appearanceJson.getFloatOrNull("textFontSize") ?: 0.0f,
            textSegments = appearanceJson.getJSONArrayOrNull("textSegments")?.getIntArray() ?: JSONArray().getIntArray(),
            foregroundColorRes = foregroundColorResource,
            backgroundColorRes = backgroundColorResource,
            typefaceIndex = appearanceJson.getStringOrNull("typefaceIndex")?.toIntOrNull() ?: 0,
            isTextFillBackground = appearanceJson.getBoolean("isTextFillBackground"),
            textFontName = appearanceJson.getStringOrNull("textFontName") ?: "",
            isCaptionEffect = appearanceJson.getBooleanOrNull("isCaptionEffect") ?: false,
            textStyleId = appearanceJson.getLongOrNull("textStyleId") ?: TextStyleType.None.id
        )
    }

    /**
     * The sticker image is copied into the movies directory before construction; like text effects
     * it gets a random UUID and uses "order" as its creation timestamp.
     */
    private fun deserializeStickerEffect(stickerJson: JSONObject, positionIndex: Int): SerializableObjectEffect.Sticker {
        val id = ParcelUuid(UUID.randomUUID())
        val sourceUri = stickerJson.getString("sourceUri").let { sourceUri ->
            copyFile(
                fileName = sourceUri,
                directory = storageProvider.moviesDir
            )
        }

        return SerializableObjectEffect.Sticker(
            id,
            deserializeEffectCoordinates(stickerJson.getJSONObject("coordinates")),
            stickerJson.getLong("startOnTimelineMs"),
            stickerJson.getLong("durationMs"),
            positionIndex,
            stickerJson.getLong("order"),
            sourceUri,
            "",
            true,
            ""
        )
    }

    /**
     * Effect ID 100 marks a mask: it is matched by case-insensitive name against the AR effects,
     * and its local or downloaded URI is stored in the uri field. Any other ID resolves to a
     * drawable class name with an empty uri.
     */
    private suspend fun deserializeTimedEffect(effectJson: JSONObject, arEffects: List<ArEffect>): SerializableTimedEffect {
        val effectId = effectJson.getLong("id")
        val (effectName, effectInfo) = when {
            effectId != 100L -> {
                VideoEffectsHelper.getClassByEffectId(effectId)?.simpleName.orEmpty() to ""
            }
            else -> {
                val effectInfo = effectJson.getString("info").lowercase()
                // An unknown mask name aborts the whole deserialization with an IOException.
                val foundArEffect = arEffects.find { it.name.lowercase() == effectInfo } ?: throw IOException("Cant find mask")

                // Only network URLs are downloaded through the repository; a failed download
                // throws, while a non-network URI is used unchanged.
                val effectUri = if (URLUtil.isNetworkUrl(foundArEffect.uri)) {
                    val loadingResult = arEffectsRepository.getEffectData(foundArEffect)

                    if (loadingResult !is EffectsLoadingResult.Success) {
                        throw IOException("Cant download mask")
                    } else {
                        loadingResult.data.uri
                    }
                } else {
                    foundArEffect.uri
                }

                MaskDrawable::class.java.simpleName to effectUri
            }
        }

        return SerializableTimedEffect(
            drawableClassName = effectName,
            startOnTimelineMs = effectJson.getLong("startOnTimelineMs"),
            effectDurationMs = effectJson.getLong("durationMs"),
            additionalInfo = "",
            name = "",
            timelineIndex = effectJson.optInt("timelineIndex", 0),
            type = when {
                // Type codes come from ID ranges, e.g. ID 250 yields 3, ID 350 yields 8, and ID
                // 150 or 600 falls through to 1.
                effectId == 100L -> 4
                effectId in 200L..299L -> 3
                effectId in 300L..499L -> 8
                else -> 1
            },
            uri = effectInfo,
            uuid = ParcelUuid(UUID.fromString(effectJson.optString("uuid")))
        )
    }

    /**
     * Stored coordinates are fractions of the frame, scaled by the editor media size for the
     * current aspect settings, falling back to the provider's aspect. For example, x1 0.1 and x2
     * 0.5 on a 1080-wide frame give x 108 and width 432.
     */
    private fun deserializeEffectCoordinates(coordinatesJson: JSONObject): ObjectEffectCoordinatesParams {
        val mediaResolution = mediaResolutionProvider.provideOptimalEditorVideoSize()
        val aspectRatio = editorSessionHelper.getAspectSettings()?.aspectRatio ?: aspectRatioProvider.provide()

        val mediaSize = mediaSizeResolver.resolveSize(
            videoResolution = mediaResolution,
            aspectRatio = aspectRatio
        )

        return ObjectEffectCoordinatesParams(
            x = coordinatesJson.getFloat("x1") * mediaSize.width,
            y = coordinatesJson.getFloat("y1") * mediaSize.height,
            width = (coordinatesJson.getFloat("x2") - coordinatesJson.getFloat("x1")) * mediaSize.width,
            height = (coordinatesJson.getFloat("y2") - coordinatesJson.getFloat("y1")) * mediaSize.height,
            scale = coordinatesJson.getFloat("scale"),
            rotation = coordinatesJson.getFloat("rotation")
        )
    }

    /**
     * Returns null when either copied track fails validation; only the failing copy is deleted. A
     * missing equalizer ID becomes 0, and when no equalizer provider's class name matches, the
     * filter graph is null.
     */
    private fun deserializeMusicEffect(musicEffectJson: JSONObject): SerializableMusicEffect? {
        val equalizerId = musicEffectJson.getLongOrNull("equalizerId") ?: 0L
        val equalizerGraph = VideoEffectsHelper.getClassByEffectId(equalizerId)
        val filterGraph = editorEffects.equalizer.find { effectProvider ->
            effectProvider.clazz.simpleName == equalizerGraph?.simpleName
        }?.provide()?.filterGraph

        val copiedMusicTrackUri = musicEffectJson.getString("sourceUri").let { sourceUri ->
            copyFile(
                fileName = sourceUri,
                directory = storageProvider.audioDir
            )
        }
        val sourceUriValidation = trackValidator.validateByUri(copiedMusicTrackUri, 0L) == TrackDataValidationResult.ACCEPTABLE

        if (!sourceUriValidation) {
            copiedMusicTrackUri.toFile().delete()

            return null
        }

        // The play track is copied into the audio directory as well; when it equals the source
        // name the cached copy is reused.
        val copiedCuttedTrackUri = musicEffectJson.getString("playUri").let { sourceUri ->
            copyFile(
                fileName = sourceUri,
                directory = storageProvider.audioDir
            )
        }
        val playUriValidation = trackValidator.validateByUri(copiedCuttedTrackUri, 0L) == TrackDataValidationResult.ACCEPTABLE

        if (!playUriValidation) {
            copiedCuttedTrackUri.toFile().delete()

            return null
        }

        return SerializableMusicEffect(
            ParcelUuid(UUID.randomUUID()),
            copiedMusicTrackUri,
            copiedCuttedTrackUri,
            filterGraph,
            musicEffectJson.getLong("durationMs"),
            musicEffectJson.getLong("startOnSourceMs"),
            musicEffectJson.getLong("startOnTimelineMs"),
            musicEffectJson.getFloat("volume"),
            musicEffectJson.getInt("timelineIndex"),
            musicEffectJson.getString("title"),
            musicEffectJson.getLong("sourceDurationMs"),
            MusicEffectType.valueOf(musicEffectJson.getString("type").uppercase()),
            musicEffectJson.getLong("durationMs"),
            copiedMusicTrackUri,
            musicEffectJson.getStringOrNull("artist"),
            FadeEffect.EMPTY,
            "",
            "",
            ""
        )
    }

    /**
     * Throws IllegalArgumentException from valueOf for an unknown type string. The copy goes into
     * the storage directory chosen by source type; PIP shares camera storage and both slideshow
     * types share slideshow storage.
     */
    private fun deserializeVideoRecord(videoRecordJson: JSONObject): VideoRecordRange? {
        val videoSourceType = VideoSourceType.valueOf(videoRecordJson.getString("type").uppercase())
        val storageDir = when (videoSourceType) {
            VideoSourceType.CAMERA -> editorSessionHelper.getCameraStorage()
            VideoSourceType.GALLERY -> editorSessionHelper.getMoviesStorage()
            VideoSourceType.SLIDESHOW -> editorSessionHelper.getSlideshowStorage()
            VideoSourceType.CAMERA_SLIDESHOW -> editorSessionHelper.getSlideshowStorage()
            VideoSourceType.PIP -> editorSessionHelper.getCameraStorage()
        }

        val sourceUri = videoRecordJson.getString("sourceUri").let { sourceUri ->
            copyFile(
                fileName = sourceUri,
                directory = storageDir
            )
        }

        // Only VALID_FILE is accepted; any other validation result deletes the copy and the record
        // is skipped.
        val isValid = videoValidator.getValidationResult(sourceUri) == MediaValidationResultType.VALID_FILE

        if (!isValid) {
            sourceUri.toFile().delete()

            return null
        }

        // Runs only for accepted files, so an invalid first record never decides the session's
        // original aspect ratio.
        calculateFirstVideoAspectRatio(sourceUri)

        // Speed defaults to 1.0 and the PIP flag to false when absent; duration, range and
        // rotation are required.
        return VideoRecordRange(
            durationMs = videoRecordJson.getLong("durationMs"),
            speed = videoRecordJson.optDouble("speed", 1.0).toFloat(),
            sourceUri = sourceUri,
            playFromMs = videoRecordJson.getLong("fromMs"),
            playToMs = videoRecordJson.getLong("toMs"),
            rotation = Rotation.fromAngle(videoRecordJson.getInt("rotation")),
            type = videoSourceType,
            pipApplied = videoRecordJson.optBoolean("isPIP", false),
            containsAudio = videoRecordJson.optBoolean("containsAudio")
        )
    }

    /**
     * If metadata is unavailable the value stays unknown, so the next accepted video is tried
     * instead.
     */
    private fun calculateFirstVideoAspectRatio(sourceUri: Uri) {
        if (firstVideoAspectRatio == ASPECT_RATIO_UNKNOWN) {
            val metadata = FileMetadataRetriever.getForUri(sourceUri)
            firstVideoAspectRatio = metadata?.aspectRatio ?: ASPECT_RATIO_UNKNOWN
        }
    }

    /**
     * Copies the playback fields of a video record into the serializable playlist form, carrying
     * its additional audio source URI along.
     */
    private fun VideoDetails.toSerializableData(): SerializableVideoSource = SerializableVideoSource(
        sourceUri = sourceUri,
        fromPositionMs = playFromMs,
        toPositionMs = playToMs,
        durationMs = durationMs,
        rotation = rotation,
        type = type,
        pipApplied = pipApplied,
        additionalAudioSourceUri = additionalAudioSourceUri,
        containsAudio = containsAudio
    )

    /**
     * fileName is both the entry read through readFile and the output name inside the directory.
     * The path check runs before any file is created; if readFile never calls the receiver, an
     * empty file is still created and cached.
     */
    private fun copyFile(fileName: String, directory: File): Uri {
        return filesCache.getOrPut(fileName) {
            val outputFile = File(directory, fileName)
            if (!isInsideDirectory(outputFile, directory)) {
                throw IOException("Invalid file name: $fileName")
            }
            val outputStream = FileOutputStream(outputFile)

            // use closes the output stream even when reading throws; getOrPut then stores nothing,
            // so a later call retries the copy.
            outputStream.use { stream ->
                readFile(fileName) { inputStream ->
                    inputStream.copyTo(stream)
                }
            }

            Uri.fromFile(outputFile)
        }
    }

    /**
     * Compares canonical paths so ".." segments and symlinks are resolved first. The trailing
     * separator keeps "/a/bc/x" from passing for directory "/a/b", and "../c" from "/a/b" resolves
     * to "/a/c" and fails.
     */
    private fun isInsideDirectory(file: File, directory: File): Boolean {
        val basePath = directory.canonicalPath.trimEnd(File.separatorChar) + File.separator
        return file.canonicalPath.startsWith(basePath)
    }

    companion object {
        private const val TAG = "SessionDeserializer"
    }
}
