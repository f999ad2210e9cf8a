/*
 * Holds the trimmer's editable state: the ordered videos with their play ranges, one transition
 * for each neighbouring pair, the chosen aspect and the selected index. Each part is published as
 * LiveData of CheckableData for the fragment, and every change re-posts the lists it affects.
 * Selecting a video also asks a background ThumbCollectorThread for that video's frames. The
 * thread is started on first need and shut down in onCleared, and its frames come back through the
 * VideoThumbsMessageConsumer methods. onNext checks durations and free space, then either saves
 * the sessions and posts Success, or posts Failure.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.content.Context
import android.graphics.Bitmap
import android.os.ParcelUuid
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.NoSpaceLeftException
import com.fenriro.sdk.veui.data.NotEnoughDurationException
import com.fenriro.sdk.veui.data.OutOfRangeDurationException
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.data.transitions.EmptyTransitionEffectProvider
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.domain.EditorEffects
import java.io.File

/**
 * The trimmer: the videos in order, the trimmed range of each, the aspect, the transition
 * between neighbouring videos, and the frames of the selected video. Next checks the durations and
 * the free space, saves the trimmer and editor sessions and hands the trimmed videos on.
 */
class VideoTrimmerViewModel(
    private val context: Context,
    private val editorConfig: EditorConfig,
    private val editorEffects: EditorEffects,
    private val aspectsProvider: AspectsProvider,
    private val sessionHelper: EditorSessionHelper,
) : ViewModel(), VideoThumbsMessageConsumer {

    /**
     * Posted wrapped in Event; onNext posts Progress before each set of checks.
     */
    sealed class TrimmerResult {
        data class Success(val videoRanges: List<VideoRecordRange>, val trackData: TrackData?) : TrimmerResult()
        object Progress : TrimmerResult()
        data class Failure(val reason: Exception?) : TrimmerResult()
    }

    /**
     * Grows only through addVideos, which caps it at editorConfig.maxMediaSources.
     */
    private val videos = mutableListOf<VideoRecordRange>()
    /**
     * Rebuilt by invalidateTransitions to videos.size - 1 entries, where entry i lies between
     * videos i and i+1.
     */
    private val transitions = mutableListOf<TransitionData>()
    private var trackData: TrackData? = null
    /**
     * The videos kept by the latest addVideos; prepare empties it, so the starting videos are
     * never treated as a gallery import.
     */
    private var lastAdded: List<VideoRecordRange> = emptyList()
    /**
     * selectedVideo returns null whenever this index is out of range.
     */
    private var selectedIndex = 0

    /**
     * The empty provider comes first, so the list always offers a choice with no effect.
     */
    private val transitionProviders: List<TransitionEffectProvider<EffectDrawable>> by lazy {
        listOf(EmptyTransitionEffectProvider()) + editorEffects.transitions
    }

    /**
     * Starts at the provider's default; prepare, when given an aspect, and selectAspect replace
     * it.
     */
    var aspectSettings: AspectSettings = aspectsProvider.provide().default
        private set

    private val _videosData = MutableLiveData<List<CheckableData<VideoRecordRange>>>(emptyList())
    val videosData: LiveData<List<CheckableData<VideoRecordRange>>> = _videosData

    /**
     * Has no value until prepare or selectAspect calls notifyAspects.
     */
    private val _aspectsData = MutableLiveData<List<CheckableData<AspectSettings>>>()
    val aspectsData: LiveData<List<CheckableData<AspectSettings>>> = _aspectsData

    private val _transitionsData = MutableLiveData<List<CheckableData<TransitionEffectProvider<EffectDrawable>>>>(emptyList())
    val transitionsData: LiveData<List<CheckableData<TransitionEffectProvider<EffectDrawable>>>> = _transitionsData

    /** Frames of the selected video, one every thumbDurationMs. */
    private val _framesData = MutableLiveData<List<Bitmap>>(emptyList())
    val framesData: LiveData<List<Bitmap>> = _framesData

    private val _resultData = MutableLiveData<Event<TrimmerResult>>()
    val resultData: LiveData<Event<TrimmerResult>> = _resultData

    /**
     * Created on the first frame request and released in onCleared.
     */
    private var thumbHandler: ThumbCollectorHandler? = null

    val selectedVideo: VideoRecordRange?
        get() = videos.getOrNull(selectedIndex)

    /**
     * A copy, so callers cannot change the internal list.
     */
    val videoRanges: List<VideoRecordRange>
        get() = videos.toList()

    val transitionsList: List<TransitionData>
        get() = transitions.toList()

    /**
     * Sums playback lengths, not source lengths; for example, a 10 s source trimmed to 2..5 s
     * counts 3 s.
     */
    val totalDurationMs: Long
        get() = videos.sumOf { it.providePlaybackDurationMs() }

    /**
     * Replaces all previous state; videos beyond maxMediaSources are dropped by addVideos.
     */
    fun prepare(videoRanges: List<VideoRecordRange>, trackData: TrackData?, aspect: AspectSettings?) {
        this.trackData = trackData
        aspect?.let { aspectSettings = it }
        videos.clear()
        transitions.clear()
        addVideos(videoRanges)
        // Cleared after addVideos, so clearLastCreatedSlideshows cannot remove the starting
        // videos.
        lastAdded = emptyList()
        notifyAspects()
    }

    /** Adds videos at the end, e.g. picked from the gallery. */
    fun addVideos(videoRanges: List<VideoRecordRange>) {
        // Can go negative, so it is raised to 0 because take rejects negative counts; for example,
        // a maximum of 10 with 8 present and 5 picked adds 2.
        val free = editorConfig.maxMediaSources - videos.size
        lastAdded = videoRanges.take(free.coerceAtLeast(0))
        videos.addAll(lastAdded)
        // Pairs that stay neighbours keep their transition; new pairs get an empty one.
        invalidateTransitions()
        // Keeps the selection inside the list; with an empty list the index is 0, and selectVideo
        // only re-posts the videos.
        selectVideo(selectedIndex.coerceIn(0, (videos.size - 1).coerceAtLeast(0)))
    }

    /** Removes the slideshows made for the videos added last, with their files. */
    fun clearLastCreatedSlideshows() {
        // Only the slideshows from the latest import are removed; other imported videos stay.
        val slideshows = lastAdded.filter { it.type == VideoSourceType.SLIDESHOW }
        // A URI without a path deletes nothing, and the result of delete is ignored.
        slideshows.forEach { slideshow -> slideshow.sourceUri.path?.let { File(it).delete() } }
        // Matches by mediaId, so every video with a slideshow's id is removed.
        videos.removeAll { video -> slideshows.any { it.mediaId == video.mediaId } }
        lastAdded = emptyList()
        invalidateTransitions()
        selectVideo(selectedIndex.coerceIn(0, (videos.size - 1).coerceAtLeast(0)))
    }

    fun selectVideo(index: Int) {
        // An invalid index keeps the previous selection and only re-posts the videos.
        if (index !in videos.indices) {
            notifyVideos()
            return
        }
        selectedIndex = index
        notifyVideos()
        // The transition shown depends on selectedIndex, so it is re-posted after the selection
        // changes.
        notifyTransitions()
        requestFrames(videos[index])
    }

    /**
     * Trims the selected video to fromMs..toMs of its source. The range is kept inside the source
     * and at least trimmerMinSourceVideoDurationMs long (the whole source when it is shorter).
     * Returns the range set.
     */
    fun trim(fromMs: Long, toMs: Long): LongRange {
        val video = selectedVideo ?: return LongRange.EMPTY
        val range = trimBounds(video.durationMs, fromMs, toMs, editorConfig.trimmerMinSourceVideoDurationMs)
        // copy keeps every other field of the video.
        videos[selectedIndex] = video.copy(playFromMs = range.first, playToMs = range.last)
        notifyVideos()
        return range
    }

    fun selectAspect(aspect: AspectSettings) {
        aspectSettings = aspect
        notifyAspects()
    }

    /**
     * Sets the transition after the selected video (before it, for the last one).
     */
    fun selectTransition(provider: TransitionEffectProvider<EffectDrawable>) {
        // With fewer than two videos there is no transition, and the call does nothing.
        val transition = selectedTransition() ?: return
        // The entry in transitions is changed in place, so onNext saves the new provider.
        transition.effectProvider = provider
        notifyTransitions()
    }

    /**
     * Checks the videos and the free space, then saves the trimmer and editor sessions and posts
     * Success with the trimmed videos, else Failure with the reason.
     */
    fun onNext() {
        // Progress goes out first; the outcome is posted in the same call.
        _resultData.value = Event(TrimmerResult.Progress)
        val total = totalDurationMs
        val reason = when {
            // An empty list fails with a duration of 0.
            videos.isEmpty() -> NotEnoughDurationException(0)
            // Each video must play at least the minimum, or its whole source when that is shorter;
            // with a 3000 ms minimum, a 2000 ms source needs 2000 ms. The duration reported is the
            // shortest playback of all the videos.
            videos.any { it.providePlaybackDurationMs() < minOf(editorConfig.trimmerMinSourceVideoDurationMs, it.durationMs) } ->
                NotEnoughDurationException(videos.minOf { it.providePlaybackDurationMs() })
            total < editorConfig.minTotalVideoDurationMs || total > editorConfig.maxTotalVideoDurationMs ->
                OutOfRangeDurationException(total)
            // Free space is estimated from the total playback duration.
            !sessionHelper.hasEnoughSpace(total, 1f) -> NoSpaceLeftException()
            else -> null
        }
        if (reason != null) {
            SdkLogger.warning(TAG, "Cannot go on: ${reason.message}")
            _resultData.value = Event(TrimmerResult.Failure(reason))
            return
        }
        // The sessions are saved only after every check has passed.
        sessionHelper.saveTrimmerSession(videos, transitions)
        sessionHelper.saveEditorSession(videos)
        sessionHelper.setAspectSettings(aspectSettings)
        _resultData.value = Event(TrimmerResult.Success(videos.toList(), trackData))
    }

    override fun handleVideoThumbsMeta(result: ThumbCollectorThread.ResultVideoThumbsMeta) = Unit

    override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
        // Frames for any other video are dropped, so a late result for an earlier selection does
        // not replace the current frames.
        selectedVideo?.let { video -> data[video.mediaId]?.let { _framesData.value = it } }
    }

    /**
     * Only logged; the strip keeps the frames it already has.
     */
    override fun handleVideoThumbsCollectionError(e: Throwable) {
        SdkLogger.warning(TAG, "Cannot collect frames: ${e.message}")
    }

    override fun onCleared() {
        // Stops the background thread and drops the handler.
        thumbHandler?.sendShutdown()
        thumbHandler = null
    }

    private fun requestFrames(video: VideoRecordRange) {
        // One thread is started on first use and then reused for every later selection.
        val handler = thumbHandler ?: ThumbCollectorThread(context, VideoThumbsMessageHandler(this))
            .startAndGetHandler().also { thumbHandler = it }
        // 48 dp in pixels, for example 144 px at density 3.
        val size = context.resources.displayMetrics.density.let { (FRAME_SIZE_DP * it).toInt() }
        // Asks for square frames over the whole source, 0..durationMs, keyed by mediaId so
        // handleThumbnails can match them to the selected video.
        val params = ThumbRequestParams(
            ThumbRequestParams.ThumbsConfig(size, size, FRAMES_PER_SCREEN, editorConfig.trimmerTimelineOneScreenDurationMs, false),
            listOf(ThumbRequestParams.ThumbVideoRequestParams(video.mediaId, video.sourceUri, 0..video.durationMs))
        )
        handler.sendRequestParams(params)
        handler.sendCollectVideoRangeMs(listOf(0..video.durationMs))
    }

    /**
     * The last video has no transition after it, so the one before it is used; with 3 videos and 2
     * transitions, index 2 maps to transitions[1]. A single video gives null.
     */
    private fun selectedTransition(): TransitionData? =
        transitions.getOrNull(selectedIndex) ?: transitions.getOrNull(selectedIndex - 1)

    private fun invalidateTransitions() {
        val old = transitions.toList()
        transitions.clear()
        // zipWithNext gives n - 1 pairs for n videos, and an old transition is reused when its two
        // ids still sit side by side.
        videos.zipWithNext { left, right ->
            transitions += old.firstOrNull { it.leftVideoRecordId == left.mediaId && it.rightVideoRecordId == right.mediaId }
                ?: TransitionData(left.mediaId, right.mediaId, true, EmptyTransitionEffectProvider())
        }
    }

    private fun notifyVideos() {
        // Exactly one item is checked when selectedIndex is valid, and none otherwise.
        _videosData.value = videos.mapIndexed { index, video -> CheckableData(video, index == selectedIndex) }
    }

    private fun notifyAspects() {
        _aspectsData.value = aspectsProvider.provide().allAspects.map { CheckableData(it, it == aspectSettings) }
    }

    private fun notifyTransitions() {
        // Null when there are fewer than two videos, and then the transitions list is posted
        // empty.
        val current = selectedTransition()?.effectProvider
        _transitionsData.value = if (current == null) {
            emptyList()
        } else {
            // Compared by clazz, because the stored provider can be a separate instance of the
            // same type, such as a fresh EmptyTransitionEffectProvider.
            transitionProviders.map { CheckableData(it, it.clazz == current.clazz) }
        }
    }

    companion object {
        private const val TAG = "VideoTrimmerViewModel"
        private const val FRAME_SIZE_DP = 48
        private const val FRAMES_PER_SCREEN = 8.0

        /**
         * fromMs..toMs kept inside 0..durationMs and at least minDurationMs long (the whole source
         * when it is shorter): the end moves first, then the start.
         */
        fun trimBounds(durationMs: Long, fromMs: Long, toMs: Long, minDurationMs: Long): LongRange {
            // The minimum never exceeds the source, so short sources keep their whole length.
            val min = minOf(minDurationMs, durationMs)
            // The start leaves room for the minimum; with a 10000 ms source and a 3000 ms minimum,
            // a start of 9000 becomes 7000.
            val start = fromMs.coerceIn(0, durationMs - min)
            // The end stays at least the minimum after the start; continuing the example, an end
            // of 8000 becomes 10000, giving 7000..10000.
            val end = toMs.coerceIn(start + min, durationMs)
            return start..end
        }
    }
}
