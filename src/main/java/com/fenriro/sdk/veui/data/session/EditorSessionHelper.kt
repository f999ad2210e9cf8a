/*
 * Declares the operations over one editing session kept on disk. These cover editor effects,
 * volumes and AutoCut themes, camera recordings, track and limits, the trimmer and editor
 * playlists, the V2 session, aspect, entry point and captions settings, along with the folders,
 * files and bitmaps behind them. Most stored values come as a setter paired with a getter over the
 * same state. Because it extends SessionParamsProvider, an implementation must supply that
 * interface's members too.
 */
package com.fenriro.sdk.veui.data.session

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.session.Session
import com.fenriro.sdk.core.data.session.SessionParamsProvider
import com.fenriro.sdk.core.domain.SerializableCameraRecording
import com.fenriro.sdk.core.domain.SerializableCameraTrack
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.data.transitions.TransitionData
import java.io.File

/**
 * The editor's, trimmer's and camera's state of the current session, kept on disk.
 */
interface EditorSessionHelper : SessionParamsProvider {
    /**
     * Gives all stored effects as one value, and setEditorEffects replaces them as one.
     */
    fun getEditorEffects(): SerializableEditorEffects
    fun setEditorEffects(effects: SerializableEditorEffects)
    fun setCameraMaxVideoDuration(value: Long)
    /**
     * Nullable, so callers must handle the case where no value is returned.
     */
    fun getCameraMaxVideoDuration(): Long?
    fun addObjectEffect(effect: SerializableObjectEffect)
    fun getTypedEffects(): List<SerializableEffect>
    fun getMusicEffects(): List<SerializableMusicEffect>
    fun getBlurEffects(): List<SerializableObjectEffect.Blur>
    /**
     * Builds a music effect from a track for the given videos. The addMusicEffects overloads
     * instead take effects that are already built.
     */
    fun addMusicEffect(videos: List<VideoDetails>, track: TrackData)
    /**
     * This overload takes engine MusicEffect objects, while the one below takes stored
     * SerializableMusicEffect values.
     */
    fun addMusicEffects(effects: List<MusicEffect>)
    fun setVideoVolume(value: Float)
    fun setAdditionalSourceVolume(value: Float)
    fun addMusicEffects(effects: Iterable<SerializableMusicEffect>)
    fun getListAutoCutTheme(): List<SerializableAutoCutTheme>
    fun getAutoCutThemes(): SerializableAutoCutThemes?
    fun setAutoCutThemes(themes: SerializableAutoCutThemes)
    fun setObjectEffects(effects: Iterable<SerializableObjectEffect>)
    fun setTimedEffects(effects: List<SerializableTimedEffect>)
    fun setCameraTrack(track: SerializableCameraTrack?)
    fun setTrimmerVideoPlaylist(videoPlaylist: SerializableVideoPlaylist)
    fun getTrimmerTransitions(): List<String>
    /**
     * The clear methods that return a Boolean report their outcome through it.
     */
    fun clearAll(): Boolean
    fun clearMovies(): Boolean
    fun clearCameraRecords(): Boolean
    fun setCameraRecording(recording: SerializableCameraRecording)
    fun clearCameraRecordings()
    fun getCameraEffects(): List<String>
    fun removeCameraRecording(value: String)
    fun clearSlideshow(): Boolean
    fun clearEditorSession()
    /**
     * The V1 and V2 editor sessions are cleared by separate calls.
     */
    fun clearEditorSessionV2()
    fun getMoviesStorage(): File
    fun getCameraStorage(): File
    fun getSessionFile(): File
    fun getSlideshowStorage(): File
    fun saveVideo(videoRange: VideoRecordRange): VideoRecordRange
    fun getSessionV2(): EditorSessionV2
    /**
     * Starts a V2 session from the given ranges and returns it. getSessionV2 reads the current
     * session and writeSession stores a changed one.
     */
    fun startEditorSessionV2(videoRanges: List<VideoRecordRange>): EditorSessionV2
    fun writeSession(sessionV2: EditorSessionV2)
    fun saveEditorSession(videoRanges: List<VideoRecordRange>)
    fun saveCaptionsLocation(captionsLocation: String)
    fun getCaptionsLocation(): String?
    fun generateTimestampFileName(): String
    fun generateHashcodeFileName(hashCodeProducer: Any): String
    fun getAspectSettings(): AspectSettings?
    fun setAspectSettings(aspect: AspectSettings?)
    fun setEditorVideoPlaylist(videoPlaylist: SerializableVideoPlaylist)
    fun saveTrimmerSession(videoRanges: List<VideoRecordRange>, transitions: List<TransitionData>)
    fun clearTrimmerSession()
    /**
     * Takes the total duration and the playback speed together in one check.
     */
    fun hasEnoughSpace(totalDurationMs: Long, speed: Float): Boolean
    /**
     * Whether each file is deleted is decided by the verify predicate.
     */
    fun clearFiles(verify: (File) -> Boolean)
    fun getTextBitmap(uri: Uri): Bitmap?
    fun getBlurMaskBitmap(uri: Uri): Bitmap
    fun saveCoverPicture(bitmap: Bitmap): Uri
    fun saveExternalFile(uri: Uri, targetDir: File, contentResolver: ContentResolver): Uri
    /**
     * Takes the start offset, the start offset on the source, the duration and the track offset as
     * separate values, beside the track itself.
     */
    fun buildEditorMusicEffect(trackData: TrackData, startOffsetMs: Long, startOffsetMsOnSource: Long, durationMs: Long, trackOffset: Long): MusicEffect
    fun getEntryPoint(): EntryPoint
    fun setEntryPoint(entryPoint: EntryPoint)
    fun getCameraTrack(): SerializableCameraTrack?
    fun getLastEditorSession(supportsV2: Boolean): Session?
    fun getLastTrimmerSession(): Session?
    fun saveCaptionsLanguage(captionsLanguage: CaptionsLanguage)
    /**
     * Nullable, so callers must handle the case where no language is returned.
     */
    fun deserializeCaptionsLanguage(): CaptionsLanguage?
}
