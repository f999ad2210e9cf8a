/*
 * Drives the cover picker. setup hands the player the export task's ranges, effects, music and
 * volume, and setVideoPosition moves both the player and the stored position. takeCover turns the
 * gallery photo from onExternalPhotoChosen, or else the video frame at that position, into a
 * bitmap and saves it. It reports Progress, then Success or Failed, on videoCoverData. frameAt
 * maps a timeline position onto one range and reads that source with MediaMetadataRetriever, or
 * decodes it as an image.
 */
package com.fenriro.sdk.veui.ui.cover

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.ActionPerIntervalHandler
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.domain.CoverDataState
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import com.fenriro.sdk.veui.ui.widget.ThumbnailPickerView
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The cover screen: the edited video (as handed to the export) plays at the chosen position, and
 * Done saves the frame there, or the photo picked from the gallery, as the cover.
 */
internal class CoverImageViewModel(
    private val editorSessionHelper: EditorSessionHelper,
    private val playerStateHelper: VideoPlayerStateHelper,
) : ViewModel(), KoinComponent {

    /** A photo chosen as the cover; Uri.EMPTY when the cover is a frame of the video. */
    data class ExternalPhoto(val uri: Uri) {
        /**
         * Uri.EMPTY marks that a gallery photo was removed; any other uri counts as a gallery
         * photo.
         */
        fun isFromGallery(): Boolean = uri != Uri.EMPTY
    }

    val editorConfig: EditorConfig by inject()
    private val exportParamsHolder: ExportParamsHolder by inject()
    private val context: Context by inject()

    /**
     * Empty when no export task params are set; frameAt then returns null, so no thumbnails or
     * cover frame come out.
     */
    private val videos: List<VideoRecordRange>
        get() = exportParamsHolder.exportTaskParams?.videos?.data.orEmpty()

    /**
     * The timeline position in ms that setup and takeCover use; it starts at 0 and changes only
     * through setVideoPosition.
     */
    private var positionMs = 0L
    private var coverJob: Job? = null

    private val _videoCoverData = MutableLiveData<Event<CoverDataState>>()
    val videoCoverData: LiveData<Event<CoverDataState>> = _videoCoverData

    private val _externalPhotoData = MutableLiveData<ExternalPhoto>()
    val externalPhotoData: LiveData<ExternalPhoto> = _externalPhotoData

    private val _thumbnailsMetaData = MutableLiveData<ThumbnailPickerView.ThumbsMeta>()
    val thumbnailsMetaData: LiveData<ThumbnailPickerView.ThumbsMeta> = _thumbnailsMetaData

    private val _thumbnailsBitmapData = MutableStateFlow<List<Bitmap>>(emptyList())
    val thumbnailsBitmapData: StateFlow<List<Bitmap>> = _thumbnailsBitmapData

    fun getActionHandler(): ActionHandler = ActionPerIntervalHandler()

    fun setup(holder: SurfaceHolder) {
        val params = exportParamsHolder.exportTaskParams ?: return
        playerStateHelper.prepare(holder, null)
        playerStateHelper.setVideoRanges(params.videos.data, positionMs.toInt())
        playerStateHelper.setEffects(params.effects)
        playerStateHelper.setMusicEffects(params.music)
        playerStateHelper.setVideoVolume(params.videoVolume)
    }

    fun releaseResources(holder: SurfaceHolder) = playerStateHelper.release(holder)

    /** Spreads [imagesCountPerScreen] frames over the whole video, each from the middle of its part. */
    fun setThumbParams(imagesCountPerScreen: Int) {
        val ranges = videos
        val totalMs = ranges.calculateDuration()
        val count = imagesCountPerScreen.coerceAtLeast(1)
        _thumbnailsMetaData.value = ThumbnailPickerView.ThumbsMeta(count, totalMs)
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            // Each thumbnail comes from the middle of its slice: with count 4 and 8,000 ms the
            // positions are 1,000, 3,000, 5,000 and 7,000 ms. Frames that cannot be read are
            // dropped, so the list can be shorter than count.
            _thumbnailsBitmapData.value = (0 until count).mapNotNull { index ->
                frameAt(ranges, totalMs * (2 * index + 1) / (2 * count), THUMB_SIZE_PX)
            }
        }
    }

    fun setVideoPosition(positionMs: Long) {
        this.positionMs = positionMs
        playerStateHelper.setTimelinePosition(positionMs, true)
    }

    /** Saves the gallery photo, or else the frame at the chosen position, as the cover. */
    fun takeCover() {
        _videoCoverData.value = Event(CoverDataState.Progress)
        val external = _externalPhotoData.value?.takeIf { it.isFromGallery() }
        coverJob = viewModelScope.launch {
            val state = withContext(CoroutineDispatcherProvider.IO) {
                // If the photo fails to decode, the video frame is used instead; maxSizePx 0 keeps
                // that frame at full size.
                val bitmap = external?.let { decode(it.uri) } ?: frameAt(videos, positionMs, 0)
                bitmap?.let { CoverDataState.Success(editorSessionHelper.saveCoverPicture(it)) }
                    ?: CoverDataState.Failed
            }
            _videoCoverData.value = Event(state)
        }
    }

    fun stopCoverProgress() {
        // The blocking IO work may still finish, but withContext throws on return once the job is
        // cancelled, so no Success or Failed event follows Stopped.
        coverJob?.cancel()
        _videoCoverData.value = Event(CoverDataState.Stopped)
    }

    /** Keeps a copy of the chosen photo; anything that is not an image is refused. */
    fun onExternalPhotoChosen(uri: Uri?, contentResolver: ContentResolver): Boolean {
        // A cancelled pick returns true, so nothing changes and it is not reported as refused.
        if (uri == null) return true
        // The resolver's type is tried first. Without it, the stream is decoded for bounds only,
        // which fills outMimeType without loading pixels; a null stream leaves the type null.
        val type = contentResolver.getType(uri) ?: BitmapFactory.Options().apply {
            inJustDecodeBounds = true
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, this) }
        }.outMimeType
        if (type?.startsWith("image/") != true) return false
        // The picked photo is copied into the session's movies storage, and takeCover later
        // decodes this copy rather than the picked uri.
        val copy = editorSessionHelper.saveExternalFile(uri, editorSessionHelper.getMoviesStorage(), contentResolver)
        _externalPhotoData.value = ExternalPhoto(copy)
        return true
    }

    fun isPhotoFromGallery(): Boolean = _externalPhotoData.value?.isFromGallery() == true

    fun clearSelectionOfExternalImage() = removeExternalPhoto()

    fun removeExternalPhoto() {
        if (isPhotoFromGallery()) _externalPhotoData.value = ExternalPhoto(Uri.EMPTY)
    }

    /** The frame shown at [positionMs] of the joined ranges; [maxSizePx] > 0 scales it down. */
    private fun frameAt(ranges: List<VideoRecordRange>, positionMs: Long, maxSizePx: Int): Bitmap? {
        var startMs = 0L
        // Sums playback lengths until the range holding positionMs, leaving startMs at that
        // range's start. Example: with lengths 3,000 and 5,000 and position 4,000, the first range
        // is skipped, startMs becomes 3,000, and the second is picked. Past the end, startMs holds
        // the total, so subtracting the last length gives the last range's start, and the clamp
        // below pins the frame to its end.
        val range = ranges.firstOrNull { range ->
            (positionMs < startMs + range.providePlaybackDurationMs()).also { found ->
                if (!found) startMs += range.providePlaybackDurationMs()
            }
        } ?: ranges.lastOrNull()?.also { startMs -= it.providePlaybackDurationMs() } ?: return null
        val sourceMs = range.playFromMs + (positionMs - startMs).coerceIn(0L, range.providePlaybackDurationMs())
        val frame = if (range.mimeType.startsWith("image/")) {
            decode(range.sourceUri)
        } else {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(context, range.sourceUri)
                // The retriever takes microseconds, and OPTION_CLOSEST asks for the frame nearest
                // that time rather than the nearest sync frame.
                retriever.getFrameAtTime(TimeUnit.MILLISECONDS.toMicros(sourceMs), MediaMetadataRetriever.OPTION_CLOSEST)
            } catch (e: Exception) {
                SdkLogger.warning(TAG, "No frame at $sourceMs ms of ${range.sourceUri}: $e")
                null
            } finally {
                runCatching { retriever.release() }
            }
        } ?: return null
        if (maxSizePx <= 0 || maxOf(frame.width, frame.height) <= maxSizePx) return frame
        // Shrinks the longer side to maxSizePx and keeps the aspect ratio: a 1920x1080 frame with
        // a limit of 160 gets scale 1/12 and becomes 160x90.
        val scale = maxSizePx.toFloat() / maxOf(frame.width, frame.height)
        return Bitmap.createScaledBitmap(frame, (frame.width * scale).toInt().coerceAtLeast(1), (frame.height * scale).toInt().coerceAtLeast(1), true)
    }

    private fun decode(uri: Uri): Bitmap? = runCatching {
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    }.getOrNull()

    private companion object {
        const val TAG = "CoverImageViewModel"
        const val THUMB_SIZE_PX = 160
    }
}
