/*
 * Keeps the editor's working state in one text file, session.txt, inside the movies storage
 * directory, and manages the media files around it. Most getters and setters get that file from
 * getSessionParamsFile, which creates the directory and file on demand, and pass it to
 * SessionFileRepository, which reads or writes the matching entry. The clear methods read the
 * entries they must keep, delete the file, then write those entries back, so the reads must come
 * before the delete. Other methods copy videos and external files into storage, build looped music
 * effects, estimate free space and rebuild Session objects from stored playlists.
 */
package com.fenriro.sdk.veui.data.session

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import android.os.StatFs
import android.webkit.MimeTypeMap
import androidx.core.net.toFile
import androidx.core.net.toUri
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.MusicPlaybackParams
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.UriHelper
import com.fenriro.sdk.core.data.session.Session
import com.fenriro.sdk.core.data.session.SessionInitializationException
import com.fenriro.sdk.core.data.session.SessionType
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.domain.SerializableCameraRecording
import com.fenriro.sdk.core.domain.SerializableCameraTrack
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getMimeTypeByMetadataRetriever
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.core.ui.ext.deleteDir
import com.fenriro.sdk.core.ui.ext.editorDebugMessage
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.ObjectToFileManager
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.RepeatedAudioMaker
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.ext.asSerializableList
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlin.io.copyTo
import kotlin.io.use
import kotlin.math.floor

/**
 * Storage directories are fetched from storageProviderFactory on every call, never cached, so each
 * access uses whatever provider the factory returns at that moment. getSessionFile and
 * getSessionParamsFile return the same file, so an entry written through either is read back
 * through both.
 */
internal class InternalEditorSessionHelper(
    private val storageProviderFactory: StorageProviderFactory,
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val objectToFileManager: ObjectToFileManager,
    private val imageLoader: ImageLoader,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val audioTrackHolder: Lazy<AudioTrackHolder>,
    private val uriHelper: UriHelper,
    private val context: Context,
    private val musicDataExtractor: MusicDataExtractor,
    private val musicPlaybackParams: MusicPlaybackParams,
    private val repeatedAudioMaker: RepeatedAudioMaker,
    private val draftManager: DraftManager,
    private val aspectRatioProvider: AspectRatioProvider,
    private val sessionRepository: SessionFileRepository,
    private val advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider,
) : EditorSessionHelper {

    override fun getEditorEffects(): SerializableEditorEffects {
        return sessionRepository.deserializeEditorEffects(getSessionParamsFile())
    }

    override fun setEditorEffects(effects: SerializableEditorEffects) {
        sessionRepository.serializeEditorEffects(getSessionParamsFile()) { effects }
    }

    override fun setCameraMaxVideoDuration(value: Long) {
        sessionRepository.serializeCameraMaxVideoDuration(getSessionFile(), value)
    }

    override fun getCameraMaxVideoDuration(): Long? {
        return sessionRepository.deserializeMaxCameraVideoDuration(getSessionFile())
    }

    override fun addObjectEffect(effect: SerializableObjectEffect) {
        sessionRepository.serializeObjectEffect(getSessionParamsFile(), effect)
    }

    override fun getTypedEffects(): List<SerializableEffect> {
        return sessionRepository.deserializeTypedEffects(getSessionParamsFile())
    }

    override fun getMusicEffects(): List<SerializableMusicEffect> {
        return sessionRepository.deserializeMusicEffects(getSessionParamsFile())
    }

    override fun getBlurEffects(): List<SerializableObjectEffect.Blur> {
        return sessionRepository.deserializeBlurEffects(getSessionParamsFile())
    }

    /**
     * Builds one effect that starts at 0 on the timeline and spans the summed duration of all
     * videos. The track's fromMs is passed as the offset into the audio source, and the loop
     * offset is 0. The repository receives a one-element list.
     */
    override fun addMusicEffect(videos: List<VideoDetails>, track: TrackData) {
        sessionRepository.serializeMusicEffects(getSessionFile()) {
            val trackOffset = track.fromMs
            listOf(
                buildEditorMusicEffect(
                    track,
                    0L,
                    trackOffset,
                    videos.sumOf { it.durationMs },
                    0L
                )
            ).asSerializableList()
        }
    }

    override fun addMusicEffects(effects: List<MusicEffect>) {
        sessionRepository.serializeMusicEffects(getSessionParamsFile()) {
            effects.asSerializableList()
        }
    }

    override fun setVideoVolume(value: Float) {
        sessionRepository.serializeVideoVolume(getSessionParamsFile(), value)
    }

    override fun setAdditionalSourceVolume(value: Float) {
        sessionRepository.serializeAdditionalSourceVolume(getSessionParamsFile(), value)
    }

    override fun addMusicEffects(effects: Iterable<SerializableMusicEffect>) {
        sessionRepository.serializeMusicEffects(getSessionParamsFile(), effects)
    }

    override fun getListAutoCutTheme(): List<SerializableAutoCutTheme> {
        // Returns an empty list when the file holds no auto-cut themes entry, unlike
        // getAutoCutThemes, which returns null in that case.
        return sessionRepository.deserializeAutoCutThemes(getSessionParamsFile())?.themes ?: emptyList()
    }

    override fun getAutoCutThemes(): SerializableAutoCutThemes? {
        return sessionRepository.deserializeAutoCutThemes(getSessionParamsFile())
    }

    override fun setAutoCutThemes(themes: SerializableAutoCutThemes) {
        sessionRepository.serializeAutoCutThemes(getSessionParamsFile(), themes)
    }

    override fun setObjectEffects(effects: Iterable<SerializableObjectEffect>) {
        sessionRepository.serializeObjectEffects(getSessionParamsFile(), effects)
    }

    override fun setTimedEffects(effects: List<SerializableTimedEffect>) {
        sessionRepository.serializeTimedEffects(getSessionParamsFile(), effects)
    }

    override fun setCameraTrack(track: SerializableCameraTrack?) {
        sessionRepository.serializeCameraTrack(getSessionParamsFile(), track)
    }

    override fun setTrimmerVideoPlaylist(videoPlaylist: SerializableVideoPlaylist) {
        sessionRepository.serializeTrimmerVideo(getSessionParamsFile(), videoPlaylist)
    }

    override fun getTrimmerTransitions(): List<String> {
        // Entries are the simple class names stored by saveTrimmerSession; an absent trimmer entry
        // gives an empty list.
        return sessionRepository.deserializeTrimmerSession(getSessionParamsFile())
            ?.transitions ?: emptyList()
    }

    override fun clearAll(): Boolean {
        SdkLogger.debug(TAG, "Clear all")
        // The returned flag reflects only this directory deletion, not the later removal of
        // session.txt.
        val deleted = storageProviderFactory.getStorageProvider().sessionDir.deleteDir()
        logFileStructure()
        // clearSessionParams goes through getSessionParamsFile, so the movies directory and an
        // empty session.txt are created first if missing, then the file is deleted.
        clearSessionParams() // remove session.txt
        return deleted
    }

    override fun clearMovies(): Boolean {
        SdkLogger.debug(TAG, "Clear movies")
        // The camera track must be read before moviesDir is deleted, because the session file
        // lives inside that directory.
        val track = getCameraTrack()
        val result = storageProviderFactory.getStorageProvider().moviesDir.deleteDir()
        clearSessionParams()
        // Writes the saved track into a freshly created session file, even when it is null.
        setMusicTrack(track)
        return result
    }

    override fun clearCameraRecords(): Boolean {
        SdkLogger.debug(TAG, "Clear camera records")
        // Deletes only the recorded files; camera recording entries in session.txt stay until
        // clearCameraRecordings is called.
        return getCameraStorage().deleteDir()
    }

    override fun setCameraRecording(recording: SerializableCameraRecording) {
        sessionRepository.serializeCameraRecording(getSessionFile(), recording)
    }

    override fun clearCameraRecordings() {
        sessionRepository.clearCameraRecordings(getSessionParamsFile())
    }

    override fun getCameraEffects(): List<String> {
        return sessionRepository.deserializeCameraEffects(getSessionParamsFile())
    }

    override fun removeCameraRecording(value: String) {
        sessionRepository.removeCameraRecording(getSessionFile(), value)
    }

    override fun clearSlideshow(): Boolean {
        SdkLogger.debug(TAG, "Clear slideshow")
        return getSlideshowStorage().deleteDir()
    }

    /**
     * Keeps camera track, aspect settings, entry point, trimmer playlist and camera recordings;
     * every other entry, such as editor effects and the editor playlist, is lost. All values are
     * read before clearSessionParams runs.
     */
    override fun clearEditorSession() {
        SdkLogger.debug(TAG, "Clear editor session")
        val track = getCameraTrack()
        val aspect = getAspectSettings()
        val entryPoint = getEntryPoint()

        val sessionParamsFile = getSessionParamsFile()
        val trimmerVideo = sessionRepository.deserializeTrimmerSession(sessionParamsFile)
        val cameraRecordings = sessionRepository.deserializeCameraRecordings(sessionParamsFile)

        clearSessionParams()

        // Each kept part is written back only if it existed, so an absent entry stays absent
        // instead of being stored as empty.
        if (trimmerVideo != null) {
            sessionRepository.serializeTrimmerVideo(sessionParamsFile, trimmerVideo)
        }

        if (cameraRecordings.isNotEmpty()) {
            sessionRepository.serializeCameraRecordings(sessionParamsFile, cameraRecordings)
        }

        if (track != null) {
            setMusicTrack(track)
        }
        // Aspect settings and entry point are rewritten unconditionally, even when null or
        // default.
        setAspectSettings(aspect)
        setEntryPoint(entryPoint)
    }

    override fun clearEditorSessionV2() {
        SdkLogger.debug(TAG, "Clear editor session v2")
        val sessionParamsFile = getSessionParamsFile()
        // Removes every top-level file in the movies directory except session.txt, so the session
        // can still be read in the steps below.
        clearFiles { it != sessionParamsFile }
        val track = getCameraTrack()
        val cameraRecordings = sessionRepository.deserializeCameraRecordings(sessionParamsFile)
        clearSessionParams()
        if (cameraRecordings.isNotEmpty()) {
            sessionRepository.serializeCameraRecordings(sessionParamsFile, cameraRecordings)
        }
        if (track != null) {
            setMusicTrack(track)
        }
        // Unlike clearEditorSession, the trimmer playlist and volumes are dropped and the entry
        // point is forced to CAMERA instead of kept.
        clearTrimmerSession()
        setEntryPoint(EntryPoint.CAMERA)
    }

    /**
     * Returns false if the file could not be deleted; callers ignore the result.
     */
    private fun clearSessionParams(): Boolean {
        SdkLogger.debug(TAG, "Clear session params")
        return getSessionParamsFile().delete()
    }

    /**
     * Precondition for every session read and write. If moviesDir is missing, it is created,
     * unless the root storage directory already holds a matching plain file, in which case
     * SessionInitializationException is thrown.
     */
    override fun getSessionParamsFile(): File {
        if (!getMoviesStorage().exists()) {
            // The test is whether the file's whole name occurs within "session.txt", so
            // session.txt itself matches; a null listing counts as no match.
            val isSessionFileInRoot = storageProviderFactory.getStorageProvider().rootStorageDir.listFiles()
                ?.any { file ->
                    !file.isDirectory && "session.txt".contains(file.name)
                }

            if (isSessionFileInRoot == true) {
                throw SessionInitializationException("Cannot initialize session. Folder is not created.")
            } else {
                getMoviesStorage().mkdirs()
            }
        }

        // Creates an empty file on first access, so repository reads always find an existing file.
        return File(getMoviesStorage(), "session.txt").apply {
            if (!exists()) createNewFile()
        }
    }

    override fun getMoviesStorage(): File {
        return storageProviderFactory.getStorageProvider().moviesDir
    }

    override fun getCameraStorage(): File {
        return storageProviderFactory.getStorageProvider().cameraDir
    }

    /**
     * Alias kept for callers of the interface; both names resolve to the same session.txt.
     */
    override fun getSessionFile(): File = getSessionParamsFile()

    override fun getSlideshowStorage(): File {
        return storageProviderFactory.getStorageProvider().slideshowDir
    }

    /**
     * Returns a copy of the range pointing at the new file in movies storage; the other range
     * fields are unchanged.
     */
    override fun saveVideo(videoRange: VideoRecordRange): VideoRecordRange {
        SdkLogger.debug(TAG, "Save video = ${videoRange.sourceUri}")
        val sourceUri = copyVideoRangeToMovies(videoRange)
        logFileStructure()
        return videoRange.copy(sourceUri = sourceUri)
    }

    private fun copyVideoRangeToMovies(videoRange: VideoRecordRange): Uri {
        SdkLogger.debug(TAG, "Copy to movies = ${videoRange.sourceUri}")
        // The destination gets a fresh timestamp name ending in .mp4, appended to the movies
        // directory URI.
        val videoFileUri = uriHelper.toUri(getMoviesStorage())
            .buildUpon().appendPath(generateTimestampFileName()).build()
        // toFile only accepts file-scheme URIs and throws IllegalArgumentException for content
        // URIs, so sourceUri must point at a local file.
        val src = videoRange.sourceUri.toFile()
        val dest = videoFileUri.toFile()
        // Overwrite is enabled, so a name clash with an existing file replaces it instead of
        // failing.
        src.copyTo(dest, true)
        return videoFileUri
    }

    override fun getSessionV2(): EditorSessionV2 = sessionRepository.deserializeEditorSessionV2(getSessionParamsFile())

    /**
     * Builds a fresh V2 session from the given ranges, writes it to session.txt and returns it. A
     * stored camera track becomes the only music effect, but only when every range is a camera
     * recording.
     */
    override fun startEditorSessionV2(videoRanges: List<VideoRecordRange>): EditorSessionV2 {
        SdkLogger.debug(TAG, "startEditorSessionV2")
        val track = sessionRepository.deserializeCameraTrack(getSessionParamsFile())

        // A single gallery or slideshow range is enough to skip the camera track effect.
        val containsNotCameraTypes = videoRanges.any {
            it.type == VideoSourceType.GALLERY || it.type == VideoSourceType.SLIDESHOW
        }

        val trackEffect = if (track != null && !containsNotCameraTypes) {
            val totalDurationMs = videoRanges.calculateDuration()
            val audioDurationMs = musicDataExtractor.extractDurationMs(track.localUri)
            // The audio length passed on is never shorter than the video; for example, 15000 ms of
            // video with a 10000 ms track gives 15000.
            val maxAudioDuration = maxOf(audioDurationMs, totalDurationMs)

            listOf(
                fromCameraTrack(
                    totalDurationMs,
                    track,
                    maxAudioDuration
                )
            )
        } else {
            listOf()
        }

        // Video volume starts at 1.0 when any range carries audio and at 0.0 otherwise.
        val initialVolume = if (advancedAudioVolumeParamsProvider.containsAudio(videoRanges)) {
            1.0f
        } else {
            0.0f
        }

        // initialVolume and trackEffect are the only computed inputs; every other part starts as
        // null, zero or empty.
        val effects = SerializableEditorEffects(
            null,
            initialVolume,
            0.0f,
            trackEffect,
            emptyList(),
            emptyList(),
            SerializableAutoCutEffects()
        )
        // The playlist starts with no transitions, and the aspect is always
        // EditorAspectSettings._9_16 regardless of the sources.
        val session = EditorSessionV2(
            SerializableVideoPlaylist(
                videoRanges.map {
                    SerializableVideoSource(
                        it.sourceUri,
                        it.playFromMs,
                        it.playToMs,
                        it.durationMs,
                        it.rotation,
                        it.type,
                        it.pipApplied,
                        it.additionalAudioSourceUri,
                        it.containsAudio,
                    )
                },
                emptyList()
            ),
            effects,
            EditorAspectSettings._9_16
        )
        // The session is persisted before being returned, so a later getSessionV2 returns the same
        // data.
        writeSession(session)
        return session
    }

    override fun writeSession(sessionV2: EditorSessionV2) {
        SdkLogger.debug(TAG, "writeSession = $sessionV2")
        sessionRepository.serializeSessionV2(getSessionFile()) {
            sessionV2
        }
    }

    /**
     * Writes the editor playlist with no transitions; the ranges' speed is not part of
     * SerializableVideoSource and is not stored.
     */
    override fun saveEditorSession(videoRanges: List<VideoRecordRange>) {
        SdkLogger.debug(TAG, "Save editor session. Count video = ${videoRanges.size}")
        videoRanges.map {
            SerializableVideoSource(
                it.sourceUri,
                it.playFromMs,
                it.playToMs,
                it.durationMs,
                it.rotation,
                it.type,
                it.pipApplied,
                it.additionalAudioSourceUri,
                it.containsAudio,
            )
        }.also { videoSources ->
            sessionRepository.serializeEditorVideo(
                getSessionParamsFile(),
                SerializableVideoPlaylist(videoSources, emptyList())
            )
        }
    }

    override fun saveCaptionsLocation(captionsLocation: String) {
        SdkLogger.debug(TAG, "Save captions location = $captionsLocation")
        sessionRepository.serializeCaptionsLocation(getSessionParamsFile(), captionsLocation)
    }

    override fun getCaptionsLocation(): String? =
        sessionRepository.deserializeCaptionsLocation(getSessionParamsFile())

    /**
     * Always uses the .mp4 extension, whatever the content will be.
     */
    override fun generateTimestampFileName(): String {
        return "${mediaFileNameHelper.generateTimestampName()}.mp4"
    }

    override fun generateHashcodeFileName(hashCodeProducer: Any): String {
        return mediaFileNameHelper.generateHashName(hashCodeProducer)
    }

    override fun getAspectSettings(): AspectSettings? {
        return sessionRepository.deserializeAspect(getSessionParamsFile())
    }

    override fun setAspectSettings(aspect: AspectSettings?) {
        SdkLogger.debug(TAG, "Set aspect settings = $aspect")
        sessionRepository.serializeAspectSettings(getSessionParamsFile(), aspect)
    }

    override fun setEditorVideoPlaylist(videoPlaylist: SerializableVideoPlaylist) {
        sessionRepository.serializeEditorVideo(getSessionParamsFile(), videoPlaylist)
    }

    override fun saveTrimmerSession(
        videoRanges: List<VideoRecordRange>,
        transitions: List<TransitionData>
    ) {
        SdkLogger.debug(TAG, "Save trimmer session")
        val videoSources = videoRanges.map {
            SerializableVideoSource(
                it.sourceUri,
                it.playFromMs,
                it.playToMs,
                it.durationMs,
                it.rotation,
                it.type,
                it.pipApplied,
                it.additionalAudioSourceUri,
                it.containsAudio,
            )
        }
        // Transitions are stored by the simple class name of their effect provider;
        // getTrimmerTransitions returns these names.
        val transitionClasses = transitions.map { it.effectProvider.clazz.simpleName }
        sessionRepository.serializeTrimmerVideo(
            getSessionParamsFile(),
            SerializableVideoPlaylist(videoSources, transitionClasses)
        )
    }

    override fun clearTrimmerSession() {
        SdkLogger.debug(TAG, "Clear trimmer session")
        val file = getSessionParamsFile()
        // Both calls act on the same session.txt: first the trimmer playlist, then the stored
        // volumes are removed.
        sessionRepository.clearTrimmerSession(getSessionParamsFile())
        sessionRepository.clearVolumes(file)
    }

    /**
     * Estimates how many seconds of output fit in free space and compares that with
     * totalDurationMs. Example: 1,000,000,000 free bytes give 8e9 bits; with a bitrate of
     * 8,000,000 that is 1000 s, halved to 500 s, so 500000 ms; a 600000 ms request returns false.
     */
    override fun hasEnoughSpace(totalDurationMs: Long, speed: Float): Boolean {
        // Computed as Float, so very large byte counts are rounded before the division.
        val availableBits = StatFs(getMoviesStorage().path).availableBytes * 8.0f

        // Use expected output video size
        val outputVideoSize = mediaResolutionProvider.provideOptimalEditorVideoSize()
        // The bitrate is based on the optimal editor video size fitted to the current aspect
        // ratio, not on the source videos.
        val optimalSize = mediaSizeResolver.resolveSize(
            outputVideoSize,
            aspectRatioProvider.provide()
        )

        val commonBitRate =
            RecordingParams.getCommonBitRate(optimalSize.width, optimalSize.height, speed)

        // Apply multiplier to have spare space
        val availableDurationS =
            floor(availableBits / commonBitRate * AVAILABLE_DURATION_MULTIPLIER).toLong()
        // Converts the whole seconds left after floor into milliseconds, so fractional seconds
        // never count as available.
        val availableDurationMs =
            TimeUnit.MILLISECONDS.convert(availableDurationS, TimeUnit.SECONDS)
        return totalDurationMs <= availableDurationMs
    }

    /**
     * Only direct children of the movies directory are checked; a non-empty directory is not
     * removed, because File.delete fails on it and the result is ignored.
     */
    override fun clearFiles(verify: (File) -> Boolean) {
        SdkLogger.debug(TAG, "Clear files")
        getMoviesStorage().listFiles()?.forEach {
            if (verify.invoke(it)) {
                it.delete()
            }
        }
    }

    override fun getTextBitmap(uri: Uri): Bitmap? =
        imageLoader.getImageBitmap(uri, true)

    /**
     * Converted to a mutable ALPHA_8 copy, so only the alpha channel of the loaded image remains
     * in the mask.
     */
    override fun getBlurMaskBitmap(uri: Uri): Bitmap =
        imageLoader.getImageBitmap(uri, true).copy(Bitmap.Config.ALPHA_8, true)

    /**
     * Always writes to the same COVER_BITMAP_FILE name; the quality value 100 has no effect for
     * PNG, which is lossless.
     */
    override fun saveCoverPicture(bitmap: Bitmap): Uri {
        SdkLogger.debug(TAG, "Save cover")
        return objectToFileManager.writeBitmapToFile(
            COVER_BITMAP_FILE,
            bitmap,
            Bitmap.CompressFormat.PNG,
            100,
            false
        )
    }

    /**
     * Copies the content behind uri into targetDir under a new timestamp name, keeping the
     * extension when one can be found, and returns the new file's URI.
     */
    override fun saveExternalFile(
        uri: Uri,
        targetDir: File,
        contentResolver: ContentResolver
    ): Uri {
        SdkLogger.debug(TAG, "Save external file = $uri")
        // When no extension is found, the new file gets no suffix.
        val fileExt = getExtension(uri, contentResolver)
        val newFileName = mediaFileNameHelper.generateTimestampName()
            .plus(if (fileExt.isNullOrEmpty()) "" else ".$fileExt")
        val file = File(targetDir, newFileName)
        try {
            contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(file).use { out ->
                    input.copyTo(out)
                }
            }
        } catch (e: Exception) {
            // A failed copy deletes the partly written file before the exception is rethrown to
            // the caller.
            file.delete()
            throw e
        }
        return file.toUri()
    }

    /**
     * Builds a camera-track music effect, looping the audio into a new file when it is shorter
     * than the span it must cover. extractDurationMs must return a positive value, because zero
     * makes the Long remainder below throw ArithmeticException.
     */
    override fun buildEditorMusicEffect(
        trackData: TrackData,
        startOffsetMs: Long,
        startOffsetMsOnSource: Long,
        durationMs: Long,
        trackOffset: Long
    ): MusicEffect {
        val audioDuration = musicDataExtractor.extractDurationMs(trackData.localUri)
        // Ratio of needed audio to track length, counting only the part of trackOffset inside one
        // loop. Example: durationMs 25000, trackOffset 12000, audio 10000 gives (25000 + 2000) /
        // 10000 = 2.7.
        val audioDurationMultiplier = (durationMs + (trackOffset % audioDuration)).toDouble() / audioDuration
        // Looping happens only when the playback settings allow it and the ratio exceeds 1;
        // otherwise the original file is used and the effect is cut to the audio length.
        val localUri = if (musicPlaybackParams.shouldLoopPlayback && audioDurationMultiplier > 1) {
            val mimeType = trackData.localUri.getMimeTypeByMetadataRetriever(context)
            // An unknown MIME type skips the repeat step and falls back to the original track.
            if (mimeType.isNullOrEmpty()) {
                trackData.localUri
            } else {
                // The repeated audio is written into the session directory under a new timestamp
                // name with the wav extension.
                val file = File(
                    draftManager.getStorageProvider().sessionDir,
                    "${mediaFileNameHelper.generateTimestampName()}.$REPEATED_AUDIO_EXTENSION"
                )
                // The original file is used when make returns null.
                repeatedAudioMaker.make(
                    trackData.localUri.toFile(),
                    file,
                    audioDurationMultiplier
                )?.toUri() ?: trackData.localUri
            }
        } else {
            trackData.localUri
        }

        // The repeated audio file has its own duration
        val musicDurationMs = if (localUri == trackData.localUri) {
            audioDuration
        } else {
            musicDataExtractor.extractDurationMs(localUri)
        }
        // The effect never outlasts its audio. Example: a 27000 ms repeated file against a 25000
        // ms request gives 25000.
        val effectDurationMs = minOf(durationMs, musicDurationMs)

        // The looped or original URI is passed in two slots, while the untouched
        // trackData.localUri is passed last, so the source track can still be found after looping.
        return EditorMusicEffect(
            ParcelUuid(trackData.id),
            localUri,
            effectDurationMs,
            startOffsetMsOnSource,
            startOffsetMs,
            false,
            1.0f,
            0,
            localUri,
            effectDurationMs,
            null,
            FadeEffect.EMPTY,
            trackData.title,
            musicDurationMs,
            null,
            MusicEffectType.CAMERA_TRACK,
            trackData.artist,
            trackData.localUri
        )
    }

    /**
     * Converts the stored string with EntryPoint.fromString; setEntryPoint stores the enum's
     * toString form.
     */
    override fun getEntryPoint(): EntryPoint {
        return EntryPoint.fromString(
            sessionRepository.deserializeEntryPoint(getSessionParamsFile())
        ).also { entryPoint ->
            SdkLogger.debug(TAG, "Get entry point = $entryPoint")
        }
    }

    override fun setEntryPoint(entryPoint: EntryPoint) {
        SdkLogger.debug(TAG, "Set entry point = $entryPoint")
        sessionRepository.serializeEntryPoint(getSessionParamsFile(), entryPoint.toString())
    }

    /**
     * Content URIs get the extension from the resolver's MIME type; other URIs take it from the
     * URL text. Either way the result may be null.
     */
    private fun getExtension(source: Uri, contentResolver: ContentResolver) =
        if (source.scheme == ContentResolver.SCHEME_CONTENT) {
            MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(contentResolver.getType(source))
        } else {
            MimeTypeMap.getFileExtensionFromUrl(source.toString())
        }

    override fun getCameraTrack(): SerializableCameraTrack? {
        return sessionRepository.deserializeCameraTrack(getSessionParamsFile())
    }

    /**
     * Writing null is passed straight to the repository.
     */
    private fun setMusicTrack(trackData: SerializableCameraTrack?) {
        sessionRepository.serializeCameraTrack(getSessionParamsFile(), trackData)
    }

    private fun logFileStructure() {
        SdkLogger.debug(TAG, "Session structure\n ${storageProviderFactory.getStorageProvider().sessionDir.editorDebugMessage()}")
    }

    /**
     * Returns null without side effects when no editor playlist is stored; a stored but empty
     * playlist also returns null and clears the editor session.
     */
    override fun getLastEditorSession(supportsV2: Boolean): Session? {
        val videoSources = sessionRepository.deserializeEditorSession(getSessionParamsFile())?.sources ?: return null

        val videoRanges = videoSources
            .map(SerializableVideoSource::asVideoRecordRange)

        // audioTrackHolder is resolved only here, so an empty playlist never creates the holder.
        val lastPersistedEditorSession = if (videoRanges.isEmpty()) {
            null
        } else {
            Session(
                type = SessionType.EDITOR,
                videoRecords = videoRanges,
                audioTrack = audioTrackHolder.value.audioTrack
            )
        }
        SdkLogger.debug(TAG, "Last editor session = $lastPersistedEditorSession")

        // Clearing keeps the camera track, aspect, entry point, trimmer playlist and recordings,
        // so an empty editor entry does not wipe them.
        if (lastPersistedEditorSession == null) {
            clearEditorSession()
        }

        return lastPersistedEditorSession
    }

    override fun getLastTrimmerSession(): Session? {
        val videoSources = sessionRepository.deserializeTrimmerSession(getSessionParamsFile())?.sources ?: return null

        // Speed is not stored with each source, so every restored range gets Speed.X1.
        val videoRanges = videoSources
            .map { source ->
                VideoRecordRange(
                    sourceUri = source.sourceUri,
                    playFromMs = source.fromPositionMs,
                    playToMs = source.toPositionMs,
                    rotation = source.rotation,
                    durationMs = source.durationMs,
                    speed = Speed.X1.value,
                    type = source.type,
                    pipApplied = source.pipApplied,
                    additionalAudioSourceUri = source.additionalAudioSourceUri,
                    containsAudio = source.containsAudio,
                )
            }

        val lastPersistedTrimmerSession = if (videoRanges.isEmpty()) {
            null
        } else {
            Session(
                type = SessionType.TRIMMER,
                videoRecords = videoRanges,
                audioTrack = audioTrackHolder.value.audioTrack
            )
        }

        // An empty trimmer playlist removes the trimmer entry and the stored volumes before null
        // is returned.
        if (lastPersistedTrimmerSession == null) {
            clearTrimmerSession()
        }

        return lastPersistedTrimmerSession
    }

    override fun saveCaptionsLanguage(captionsLanguage: CaptionsLanguage) {
        sessionRepository.serializeCaptions(getSessionParamsFile(), captionsLanguage)
    }

    override fun deserializeCaptionsLanguage(): CaptionsLanguage? {
        // ENGLISH is passed to the repository as the fallback language.
        return sessionRepository.deserializeCaptionsLanguage(getSessionParamsFile(), CaptionsLanguage.ENGLISH)
    }

    companion object {
        private const val TAG = "SessionEditor"
        private const val COVER_BITMAP_FILE = "cover_picture_bitmap"
        /**
         * Halves the estimated recording time in hasEnoughSpace to leave spare storage.
         */
        private const val AVAILABLE_DURATION_MULTIPLIER = 0.5f
        /**
         * File extension given to audio files written by the repeat step in
         * buildEditorMusicEffect.
         */
        private const val REPEATED_AUDIO_EXTENSION = "wav"
    }
}
