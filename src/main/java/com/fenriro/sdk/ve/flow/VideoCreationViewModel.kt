package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.fenriro.sdk.cameraui.session.CameraSessionType
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.isCurrentDraftInEdit
import com.fenriro.sdk.core.data.session.Session
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getMimeTypeByContentResolver
import com.fenriro.sdk.core.ext.supportsEditorV2
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.utils.HardwareClass
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.toVideoRecordRange
import com.fenriro.sdk.ve.flow.session.RestoreSessionArgs
import com.fenriro.sdk.ve.flow.session.serializer.SessionFilesWriter
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.NoSpaceLeftException
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.domain.CoverProvider
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.domain.EditorArgsV2
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2Fragment
import com.fenriro.sdk.veui.ui.loading.LoadingDialogProvider
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import java.io.File
import java.lang.ref.WeakReference
import java.util.Stack
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch

/**
 * State of [VideoCreationActivity] that outlives its screens: the import of gallery media with
 * its progress, the unfinished session offered for restore, drafts, and the export.
 */
class VideoCreationViewModel internal constructor(
    application: Application,
    private val sessionHelper: EditorSessionHelper,
    private val draftManager: DraftManager,
    private val exportFlowManager: ExportFlowManager,
    private val effectsRepository: EffectsRepository,
    private val editorConfig: EditorConfig,
    private val mediaValidator: MediaDataGalleryValidationWrapper,
    private val mediaDataProvider: ContentFeatureProvider<List<Uri>, FragmentActivity>,
    private val hardwareClassProvider: HardwareClassProvider,
    private val slideShowSourceVideoDurationMs: Long,
    private val sessionFilesWriter: SessionFilesWriter,
    val exportParamsHolder: ExportParamsHolder,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    val loadingDialogProvider: LoadingDialogProvider,
    val coverProvider: CoverProvider,
    val draftsContentProvider: ContentFeatureProvider<Draft, FragmentActivity>,
    /** Whether the export goes on in the background, so the host is told at once. */
    val provideExportInBackground: Boolean,
    /** Whether the exported video is published to the device's gallery. */
    val shouldPublishVideo: Boolean,
    /** Reports the flow's and the editor's events while this flow lives. */
    private val analyticsReporter: InternalSdkAnalytics.InternalAnalyticsReporter
) : AndroidViewModel(application) {

    /**
     * State of an import of gallery media: its progress in percent, the ranges made, or its end
     * without them (cause null when a file could not be read, isCancelled when the user stopped it).
     */
    sealed class VideoImportProcess {
        data class InProgress(val progress: Int) : VideoImportProcess()
        data class Success(val videoRangeList: VideoRangeList) : VideoImportProcess()
        data class Failure(val cause: Throwable? = null, val isCancelled: Boolean = false) : VideoImportProcess()
    }

    private val context: Context get() = getApplication()

    private var extras = Bundle()

    private val _videoImportProcess = MutableLiveData<Event<VideoImportProcess>>()
    val videoImportProcess: LiveData<Event<VideoImportProcess>> = _videoImportProcess

    /** The media of the last import, kept for its retry. */
    var videoImportSources: List<Uri> = emptyList()
        private set

    private var importJob: Job? = null

    private val _lastSessionData = MutableLiveData<Event<RestoreSessionArgs>>()
    val lastSessionData: LiveData<Event<RestoreSessionArgs>> = _lastSessionData

    private val _exportResultData = MediatorLiveData<ExportResult>()
    val exportResultData: LiveData<ExportResult> = _exportResultData

    /** The music track of the camera, handed to the trimmer after an import. */
    var recentMusicTrack: TrackData? = null
        private set

    /** True once a draft was opened: leaving its editor goes back to the drafts list. */
    var isDraftsMode = false
        private set

    val hasDrafts: Boolean get() = draftManager.allDrafts.value.isNotEmpty()

    /** Picture-in-picture plays a video while the camera records: not on low-end devices. */
    val supportsPip: Boolean get() = hardwareClassProvider.provideHardwareClass() != HardwareClass.LOW

    fun onCreate(extras: Bundle) {
        this.extras = extras
        viewModelScope.launch { InternalSdkAnalytics.add(analyticsReporter) }
    }

    override fun onCleared() {
        InternalSdkAnalytics.remove(analyticsReporter)
        super.onCleared()
    }

    /** The engine draws with OpenGL ES 3.0. */
    fun supportsEditor(): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.deviceConfigurationInfo.reqGlEsVersion >= GL_ES_3
    }

    // Import of gallery media

    fun prepareBeforeOpeningOfGallery() {
        startNewDraft()
        videoImportSources = emptyList()
        sessionHelper.clearMovies()
    }

    fun requestMediaContent(activity: FragmentActivity, supportsEditorV2: Boolean): ContentFeatureProvider.Result<List<Uri>>? {
        mediaDataProvider.init(WeakReference(activity))
        val bundle = ProvideMediaContentContract.createBundle(
            mode = OpenGalleryMode.NORMAL,
            maxCount = editorConfig.maxMediaSources,
            supportsEditorV2 = supportsEditorV2
        )
        return mediaDataProvider.requestContent(activity, bundle)
    }

    fun handleMediaData(activityRef: WeakReference<FragmentActivity>, intent: Intent, block: (List<Uri>?) -> Unit) {
        mediaDataProvider.handleResult(activityRef, intent, block)
    }

    /**
     * Copies the media into the session, videos as they are and pictures as still clips of
     * slideShowSourceVideoDurationMs, telling the progress after each one. It fails with
     * NoSpaceLeftException before copying when the session has no room for them, and without a
     * cause when a medium is not a video or picture that can be read.
     */
    fun processSelectedResources(uris: List<Uri>) {
        importJob?.cancel()
        videoImportSources = uris
        _videoImportProcess.value = Event(VideoImportProcess.InProgress(0))
        importJob = viewModelScope.launch(Dispatchers.IO) {
            val copies = mutableListOf<File>()
            val result = try {
                importMedia(uris, copies)
            } catch (e: CancellationException) {
                copies.forEach { it.delete() }
                throw e
            } catch (e: Exception) {
                copies.forEach { it.delete() }
                SdkLogger.warning(TAG, "Import failed", e)
                VideoImportProcess.Failure(cause = e)
            }
            publish(result)
        }
    }

    private suspend fun importMedia(uris: List<Uri>, copies: MutableList<File>): VideoImportProcess {
        // A picture has no metadata: it plays for slideShowSourceVideoDurationMs.
        val media = uris.map { uri ->
            val kind = mediaKind(uri) ?: return VideoImportProcess.Failure()
            val metadata = if (kind == SupportedMediaResourceType.VIDEO) {
                FileMetadataRetriever.getForUri(context, uri) ?: return VideoImportProcess.Failure()
            } else {
                null
            }
            Triple(uri, kind, metadata)
        }
        val totalDurationMs = media.sumOf { (_, _, metadata) -> metadata?.durationMs ?: slideShowSourceVideoDurationMs }
        if (!sessionHelper.hasEnoughSpace(totalDurationMs, 1f)) {
            return VideoImportProcess.Failure(cause = NoSpaceLeftException())
        }
        val ranges = media.mapIndexed { index, (uri, kind, metadata) ->
            currentCoroutineContext().ensureActive()
            val mimeType = uri.getMimeTypeByContentResolver(context)
            val range = if (metadata == null) {
                val copy = copyToSession(uri, sessionHelper.getSlideshowStorage(), copies)
                VideoRecordRange(
                    durationMs = slideShowSourceVideoDurationMs,
                    speed = 1f,
                    sourceUri = copy,
                    mimeType = mimeType ?: "image/jpeg",
                    type = VideoSourceType.SLIDESHOW,
                    imageSourceUri = copy,
                    containsAudio = false
                )
            } else {
                VideoRecordRange(
                    durationMs = metadata.durationMs,
                    speed = 1f,
                    sourceUri = copyToSession(uri, sessionHelper.getMoviesStorage(), copies),
                    mimeType = mimeType ?: "video/mp4",
                    rotation = Rotation.fromAngle(metadata.rotationDegrees),
                    type = VideoSourceType.GALLERY
                )
            }
            publish(VideoImportProcess.InProgress((index + 1) * 100 / media.size))
            range
        }
        return VideoImportProcess.Success(VideoRangeList(ranges))
    }

    /** On the main thread, where a cancel runs too: nothing of a cancelled import comes after it. */
    private suspend fun publish(state: VideoImportProcess) = withContext(Dispatchers.Main) {
        _videoImportProcess.value = Event(state)
    }

    private fun mediaKind(uri: Uri): SupportedMediaResourceType? {
        if (mediaValidator.validate(uri) != MediaValidationResultType.VALID_FILE) return null
        return uri.getMimeTypeByContentResolver(context)?.let { SupportedMediaResourceType.findTypeByMimeType(it) }
    }

    private fun copyToSession(uri: Uri, dir: File, copies: MutableList<File>): Uri =
        sessionHelper.saveExternalFile(uri, dir.apply { mkdirs() }, context.contentResolver)
            .also { copy -> copy.path?.let { copies += File(it) } }

    /**
     * Stops the running import, whose copies are removed; [byUser] tells the failure that the
     * user cancelled it.
     */
    fun cancelVideoImportProcess(byUser: Boolean) {
        importJob?.cancel()
        importJob = null
        _videoImportProcess.value = Event(VideoImportProcess.Failure(isCancelled = byUser))
    }

    fun getListOfMedias(videoRecords: List<VideoRecordRange>): List<Uri> = videoRecords.map { it.sourceUri }

    fun clearMovies() {
        sessionHelper.clearMovies()
    }

    /**
     * Ranges over the given videos that can be read, for the trimmer and editor entries; the
     * entry point is kept with the session.
     */
    fun preparePredefinedRecords(videos: Array<Uri>, entryPoint: EntryPoint): List<VideoRecordRange> {
        startNewDraft()
        sessionHelper.setEntryPoint(entryPoint)
        return videos.mapNotNull { uri ->
            val metadata = FileMetadataRetriever.getForUri(context, uri) ?: return@mapNotNull null
            VideoRecordRange(
                durationMs = metadata.durationMs,
                speed = 1f,
                sourceUri = uri,
                rotation = Rotation.fromAngle(metadata.rotationDegrees),
                type = VideoSourceType.GALLERY
            )
        }
    }

    // Session

    fun saveEditorSession(videoRecords: List<VideoRecordRange>) {
        sessionHelper.saveEditorSession(videoRecords)
    }

    /** The editor starts in the aspect of the first video. */
    fun saveAspectRatio(videoRecords: List<VideoRecordRange>) {
        val first = videoRecords.firstOrNull() ?: return
        val metadata = FileMetadataRetriever.getForUri(first.sourceUri) ?: FileMetadataRetriever.getForUri(context, first.sourceUri)
        metadata?.let { sessionHelper.setAspectSettings(EditorAspectSettings.Original(it.aspectRatio)) }
    }

    fun startEditorSessionV2(videoRecords: List<VideoRecordRange>, enableRecordingWithoutMask: Boolean): EditorArgsV2 =
        EditorArgsV2(
            session = sessionHelper.startEditorSessionV2(videoRecords),
            enableRecordingWithoutMask = enableRecordingWithoutMask
        )

    fun setActiveAudioTrack(track: TrackData?) {
        recentMusicTrack = track
    }

    /** The camera's track plays over the recorded videos in the editor. */
    fun addCameraTrackToMusicEffects(videos: List<VideoDetails>, trackData: TrackData?) {
        trackData?.let { sessionHelper.addMusicEffect(videos, it) }
    }

    fun addTrimmedCameraTrackToMusicEffects(videoRanges: List<VideoRecordRange>, trackData: TrackData?) {
        trackData?.let { sessionHelper.addMusicEffect(videoRanges, it) }
    }

    /**
     * Offers the unfinished session of the current draft: its screens, camera at the bottom when
     * it began there, then the trimmer and the editor. An empty stack means nothing to restore.
     */
    fun restoreSession(enableRecordingWithoutMask: Boolean) {
        _lastSessionData.value = Event(RestoreSessionArgs(buildSessionStack(enableRecordingWithoutMask)))
    }

    /** The session comes back: its music track is the active one again. */
    fun restoreSession(session: Stack<SdkBaseFragment>, enableRecordingWithoutMask: Boolean) {
        SdkLogger.debug(TAG, "Restore ${session.size} screens, recording without mask = $enableRecordingWithoutMask")
        recentMusicTrack = lastSession()?.audioTrack
    }

    private fun lastSession(): Session? =
        sessionHelper.getLastEditorSession(extras.supportsEditorV2()) ?: sessionHelper.getLastTrimmerSession()

    private fun buildSessionStack(enableRecordingWithoutMask: Boolean): Stack<SdkBaseFragment> {
        val stack = Stack<SdkBaseFragment>()
        // In V2 the editor's session comes back in the V2 editor, which stands in for the trimmer too.
        val v2 = extras.supportsEditorV2()
        val editor = sessionHelper.getLastEditorSession(v2)
        val trimmer = if (v2) null else sessionHelper.getLastTrimmerSession()
        if (editor == null && trimmer == null) return stack
        if (v2) stack.push(VideoEditorV2Fragment.newInstance(EditorArgsV2(sessionHelper.getSessionV2(), enableRecordingWithoutMask = enableRecordingWithoutMask)))
        editor?.takeUnless { v2 }?.let {
            val ranges = VideoRangeList(it.videoRecords.map { video -> video as? VideoRecordRange ?: video.toVideoRecordRange() })
            stack.push(
                EditorFragment.newInstance(
                    EditorArgs(
                        videoRanges = ranges,
                        pipApplied = ranges.data.any { video -> video.pipApplied },
                        enableRecordingWithoutMask = enableRecordingWithoutMask
                    )
                )
            )
        }
        trimmer?.let {
            val ranges = VideoRangeList(it.videoRecords.map { video -> video as? VideoRecordRange ?: video.toVideoRecordRange() })
            stack.push(
                VideoTrimmerFragment.newInstance(ranges, it.audioTrack, true, sessionHelper.getAspectSettings(), enableRecordingWithoutMask)
            )
        }
        val entryPoint = sessionHelper.getEntryPoint()
        if (entryPoint == EntryPoint.CAMERA || entryPoint == EntryPoint.PIP) {
            stack.push(
                CameraFragment.newInstance(
                    (editor ?: trimmer)?.audioTrack,
                    null,
                    CameraSessionType.RESTORED_SESSION,
                    bundleOf("ENABLE_RECORDING_WITHOUT_MASK" to enableRecordingWithoutMask, "EXTRA_USE_EDITOR_V2" to extras.supportsEditorV2())
                )
            )
        }
        return stack
    }

    /** Nothing to restore: the session starts empty with the track the activity was given. */
    fun clearCurrentSession(audioTrack: TrackData?) {
        if (!draftManager.isCurrentDraftInEdit()) sessionHelper.clearAll()
        recentMusicTrack = audioTrack
    }

    /** A saved draft is kept; an unsaved session is removed, and a new draft takes its place. */
    fun discardLastSessionAndCreateNew() {
        if (!draftManager.isCurrentDraftInEdit()) sessionHelper.clearAll()
        draftManager.setCurrentDraft(null, keepState = false)
        isDraftsMode = false
        recentMusicTrack = null
    }

    /** True once this start's media went into a new draft. */
    private var draftStarted = false

    /**
     * A start with its own media (gallery, trimmer, editor) edits a new draft, once for the start
     * (the activity asks again on each return): a saved draft stays as saved, an unsaved session goes.
     */
    private fun startNewDraft() {
        if (!draftStarted) discardLastSessionAndCreateNew()
        draftStarted = true
    }

    // Drafts

    /** Opens [draft]: its screens come back without asking. */
    fun setCurrentDraft(draft: Draft, enableRecordingWithoutMask: Boolean) {
        isDraftsMode = true
        draftStarted = false
        draftManager.setCurrentDraft(draft, loadIt = true, bundle = extras)
        _lastSessionData.value = Event(RestoreSessionArgs(buildSessionStack(enableRecordingWithoutMask), forceRestore = true))
    }

    /**
     * Writes [draft] as files, its media and exported_draft_meta.json, into the folder of the
     * draft's name under exported_drafts in the app's external files (its files when there are
     * none), to be imported again with SessionDeserializer.
     */
    fun exportDraft(context: Context, draft: Draft) {
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "exported_drafts/${draft.dir.name}")
        viewModelScope.launch(Dispatchers.IO) {
            try {
                draftManager.runWithDraft(draft, extras) { sessionFilesWriter.write(dir) }
            } catch (e: Exception) {
                SdkLogger.warning(TAG, "Cannot export draft ${draft.dir.name}", e)
            }
        }
    }

    /** The drafts list shows the previews as they are now. */
    fun clearThumbCollectorsCache() {
        Glide.get(context).clearMemory()
    }

    // Export

    /**
     * The export result from now on: a finished export of an earlier screen is not handed on
     * again, while one still running is.
     */
    fun refreshExportFlow() {
        val source = exportFlowManager.resultData
        val stale = source.value?.takeUnless { it is ExportResult.Progress }
        _exportResultData.removeSource(source)
        _exportResultData.value = ExportResult.Inactive
        _exportResultData.addSource(source) { result ->
            if (result !== stale) _exportResultData.value = result
        }
    }

    fun startExport(additionalExportData: Parcelable?) {
        val params = exportParamsHolder.exportTaskParams ?: run {
            SdkLogger.warning(TAG, "No export params")
            return
        }
        exportFlowManager.startExport(params, additionalExportData)
    }

    fun stopExport(reason: ExportStopReason) {
        exportFlowManager.stopExport(reason)
    }

    /** An export that released the editor's player leaves nothing to go back to. */
    fun forceFinishAfterExport(result: ExportResult.Success): Boolean =
        exportParamsHolder.exportTaskParams?.releasePlayer ?: true

    fun resetEffectRepository() {
        effectsRepository.resetEffects()
    }

    private companion object {
        const val TAG = "VideoCreationViewModel"
        const val GL_ES_3 = 0x30000
    }
}
