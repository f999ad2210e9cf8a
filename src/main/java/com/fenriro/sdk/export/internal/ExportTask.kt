/*
 * Exports an edited sequence of video and picture ranges into one encoded file, on the calling
 * thread, under a lock held for the whole run. execute first turns each range's playback length
 * into per-millisecond speed values and output time pointers. It then creates an offscreen EGL
 * context, a mask renderer and an effects drawer, gathers audio tracks from the videos, their
 * extra audio and the music effects, and builds an EncodingBundle. processExport runs one work per
 * range in list order and turns the works' elapsed time into percent progress. stop may be called
 * from another thread: it sets a volatile flag checked between stages and stops the running work,
 * and finally blocks release all GL and encoding resources whether the export ends, stops or
 * fails.
 */
package com.fenriro.sdk.export.internal

import android.content.Context
import android.media.MediaCodecList
import android.media.MediaFormat
import android.net.Uri
import android.opengl.GLES20.GL_BLEND
import android.opengl.GLES20.GL_CULL_FACE
import android.opengl.GLES20.GL_DEPTH_TEST
import android.opengl.GLES20.glClearColor
import android.opengl.GLES20.glDisable
import android.opengl.GLES20.glViewport
import android.os.ParcelUuid
import android.os.SystemClock
import android.util.Size
import android.util.SparseArray
import android.util.SparseLongArray
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.encoding.AudioEncodeData
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.OffscreenSurface
import com.fenriro.sdk.core.media.MediaFormatParams
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.export.data.ExportParams
import com.fenriro.sdk.export.data.ExportProgressListener
import com.fenriro.sdk.export.internal.exceptions.ExportProcessException
import com.fenriro.sdk.export.internal.exceptions.ExportStoppedException
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.TimeUtils
import com.fenriro.sdk.ve.ext.getSpeedPosition
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.MediaPositionExtractor
import com.fenriro.sdk.ve.render.GLEffectsDrawer
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.slideshow.FileTextureLoader
import com.fenriro.sdk.ve.slideshow.Scaler
import com.fenriro.sdk.ve.slideshow.ScalerBalanced
import com.fenriro.sdk.ve.slideshow.TextureLoader
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Each instance runs at most one export at a time, since execute holds lock throughout; a second
 * execute call on the same instance waits until the first returns.
 */
internal class ExportTask {

    /**
     * Held by execute from start to end; waitForFinish acquires it to block until the running
     * export ends.
     */
    private val lock = ReentrantLock()

    /**
     * Signalled in execute's outer finally after every export, whatever its outcome.
     */
    private val lockCondition = lock.newCondition()

    /**
     * Written by stop on any thread and read at the checkpoints in execute and at the start of
     * each loop pass in processExport; reset to false when execute ends.
     */
    @Volatile
    private var stopIsRequested = false

    /**
     * The work currently decoding, set by processExport for each range so that stop can reach it
     * from another thread.
     */
    @Volatile
    private var exportWork: BaseExportWork? = null

    /**
     * Can be called from any thread and returns without waiting; use waitForFinish to block. If no
     * export is running, the flag stays set, so the next execute throws ExportStoppedException at
     * its first check and then clears it.
     */
    fun stop() {
        stopIsRequested = true
        exportWork?.stop()
        // Clearing it makes processExport's exportWork?.let skip decode when the stop lands
        // between creating a work and starting it.
        exportWork = null
    }

    /**
     * Returns at once if lock isn't held at the moment of the check; otherwise blocks until
     * execute releases it.
     */
    fun waitForFinish() {
        if (lock.isLocked) {
            // execute holds the lock for the whole export, so acquiring it waits for the finish.
            lock.withLock { }
        }
    }

    /**
     * Runs the whole export synchronously and returns after the encoding bundle is finished. It
     * throws ExportStoppedException after stop and ExportProcessException for an unknown mime type
     * or a picture that can't be opened. A non-null mediaFormat is used as-is instead of the
     * prepared export format.
     */
    @JvmOverloads
    fun execute(
        context: Context,
        progressListener: ExportProgressListener,
        videoDecoderFactory: VideoDecoderFactory,
        maskFactory: IMaskRendererFactory,
        resultFilePath: String,
        params: ExportParams,
        mediaFormat: MediaFormat? = null,
        useFallbackDecoder: Boolean,
    ) {
        lock.withLock {
            try {
                // Start time for the "Done Video" log in the finally block.
                val start = SystemClock.elapsedRealtimeNanos()
                SdkLogger.debug(TAG, " ======= EXPORT START ======= ")

                // duration in milliseconds
                val scheduleDurationHelper = DurationHelper().apply {
                    // Gives the effects drawer its total position and getAudioSources its total
                    // duration.
                    setVideoRanges(params.videoRangeList.data)
                }

                /* export performs on EGL context of export thread */

                // Speed prerequisites
                val videos = params.videoRangeList.data

                // Keyed by range index: one speed factor per millisecond of playback, 1f unless a
                // speed effect covers that millisecond.
                val speedArray = SparseArray<FloatArray>()
                // Keyed by range index: the output time in nanoseconds at which each playback
                // millisecond starts.
                val videoPointerArray = SparseArray<LongArray>()
                // Keyed by range index: the range's output duration in nanoseconds after speed is
                // applied.
                val durationMap = SparseLongArray()

                // The order matters: the arrays must exist before speed effects are written into
                // them, and the time pointers are summed from the final speeds.
                allocateSpeedTimeArrays(videos, speedArray, videoPointerArray)
                prepareSpeedArray(params.effects.speedStack, speedArray)
                prepareTimesArray(videos, speedArray, videoPointerArray, durationMap)

                // First stop checkpoint, before any GL object exists, so a stop that is already
                // pending costs no GL setup.
                checkIfStopRequested()
                // initialize egl
                val eglCore = EglCore(null, 2)
                // The surface is 64x64 and makes the context current on this thread; the viewport
                // set next uses params.size instead.
                val offscreenSurface = OffscreenSurface(eglCore, 64, 64)
                offscreenSurface.makeCurrent()
                // Needs the context made current on the line above.
                initGLDefaults(params.size)
                BnBGLUtils.checkGlError("Prepare GL in Export Thread")

                // render mask
                val maskRenderer = maskFactory.createMaskRenderer(
                    params.size.width,
                    params.size.height,
                    ConsistencyMode.SYNCHRONOUS
                )

                // create drawing strategy
                val effectsDrawer: GLEffectsDrawer = GLEffectsDrawer.getEffectsDrawer(
                    maskRenderer = maskRenderer,
                    totalPositionProvider = scheduleDurationHelper,
                    filterStack = params.effects.visualStack,
                    autocutStack = params.effects.autocutStack,
                    width = params.size.width,
                    height = params.size.height,
                    debugMode = true
                )

                // bundle
                var encodingBundle: EncodingBundle? = null
                // The inner try releases the GL objects created above even if audio setup, format
                // preparation or encoding fails.
                try {
                    checkIfStopRequested()
                    // if same as original flag then export original size also
                    val useOriginalResolution = params.resolution == VideoResolution.Original

                    // video audio tracks
                    val videoAudioSources = getVideoAudioSources(context, params, videos, durationMap).apply {
                        forEach {
                            SdkLogger.debug(TAG, "Audio track = ${it.sourceUri}, volume = ${it.volume}")
                        }
                    }
                    // Music effects placed on the speed-adjusted timeline.
                    val additionalAudioSources = getAudioSources(params, scheduleDurationHelper)
                    val audioWork = ExportAudioThreadFactory(
                        context,
                        additionalAudioSources,
                        videoAudioSources,
                        params.effects.speedStack
                    )
                    // if has sound content use it or silence
                    val audioData = if ((additionalAudioSources + videoAudioSources).isEmpty()) {
                        // With no audio source at all an empty audio payload is encoded; otherwise
                        // params.extraAudioFile is the single buffer source.
                        AudioEncodeData.getEmpty()
                    } else {
                        AudioEncodeData.getSingleBufferSource(params.extraAudioFile)
                    }

                    // RecordingParams gets the highest speed among the ranges; maxOf throws
                    // NoSuchElementException when videos is empty and no mediaFormat was passed.
                    val videoFormat = mediaFormat ?: RecordingParams.prepareExportVideoFormat(
                        params.size,
                        params.useHevcIfPossible,
                        videos.maxOf { it.speed },
                        useOriginalResolution
                    )
                    // Built from every codec on the device and used here only for its log text.
                    val exportCapabilities = MediaFormatParams(videoFormat, MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos.toList())
                    SdkLogger.debug(
                        TAG,
                        "Encoding bundle:\n$resultFilePath; \n${params.resolution}" +
                                "(${params.size}); ${exportCapabilities.exportCapabilitiesInfoText}"
                    )

                    // Its callback receives three values and forwards only the first, the encoded
                    // audio output, to the listener.
                    encodingBundle = EncodingBundle(
                        resultFilePath,
                        audioWork,
                        audioData,
                        eglCore,
                        videoFormat,
                        params,
                        { output, _, _ ->
                            // Audio encoding finished
                            progressListener.onAudioEncoded(output)
                        }
                    )

                    checkIfStopRequested()

                    // Start time for the "Total processing" log.
                    val startConverting = SystemClock.elapsedRealtimeNanos()

                    // let's start
                    processExport(
                        context,
                        videoDecoderFactory,
                        params,
                        videos,
                        encodingBundle,
                        effectsDrawer,
                        speedArray,
                        videoPointerArray,
                        durationMap,
                        useFallbackDecoder,
                        progressListener
                    )

                    // processExport breaks its loop on stop instead of throwing, so this check
                    // turns that into ExportStoppedException and skips the success log.
                    checkIfStopRequested()

                    logExecution(
                        "Total processing",
                        startConverting
                    )

                } finally {
                    // Runs first, and the drawer and mask renderer are released next, all before
                    // eglCore is released.
                    encodingBundle?.finish()
                    effectsDrawer.release()
                    maskRenderer.release()
                    eglCore.release()
                    offscreenSurface.release()

                    logExecution(
                        "Done Video: ${params.resolution}(${params.size}); ${scheduleDurationHelper.totalDuration} ms; $resultFilePath",
                        start
                    )
                    SdkLogger.debug(TAG, " ======= EXPORT FINISHED ======= ")
                }
            } finally {
                // Cleared here so a stop aimed at this export doesn't cancel the next one.
                stopIsRequested = false
                // This wakes any threads waiting on lockCondition. It runs in the outer
                // finally, so it happens on success, stop and failure alike.
                lockCondition.signalAll()
            }
        }
    }

    /**
     * Called at the checkpoints in execute; the exception leaves execute after its finally blocks
     * release resources.
     */
    @Throws(ExportStoppedException::class)
    private fun checkIfStopRequested() {
        if (stopIsRequested) {
            throw ExportStoppedException()
        }
    }

    /**
     * Runs one work per range in list order on the current thread. Each work gets offset, the
     * summed output duration in nanoseconds of the ranges before it. Video ranges share one
     * padExecutor; picture ranges get a texture loader over the opened file. Progress is a percent
     * of all ranges' output duration.
     */
    private fun processExport(
        context: Context,
        videoDecoderFactory: VideoDecoderFactory,
        params: ExportParams,
        videos: List<VideoRecordRange>,
        encoding: EncodingBundle,
        effects: GLEffectsDrawer,
        speedData: SparseArray<FloatArray>,
        timesData: SparseArray<LongArray>,
        durationMap: SparseLongArray,
        useFallbackDecoder: Boolean,
        progressListener: ExportProgressListener
    ) {
        var offset = 0L
        // A single thread shared by every VideoExportWork of this export and shut down after the
        // loop.
        val padExecutor = Executors.newSingleThreadExecutor()
        // Output length of all works, as the progress below counts output time.
        val totalDurationMs = CoreTimeUtils.nano2milli((0 until durationMap.size()).sumOf { durationMap.valueAt(it) })
        for (workIndex in videos.indices) {
            // check if stop was scheduled
            if (stopIsRequested)
                // Stops without throwing here; execute's next checkpoint raises
                // ExportStoppedException.
                break

            val videoRecordRange = videos[workIndex]

            // isVideoFile throws ExportProcessException for a mime type that is neither video nor
            // picture, before any work is created.
            exportWork = if (isVideoFile(videoRecordRange.mimeType)) {
                // video export
                VideoExportWork(
                    context = context,
                    videoDecoderFactory = videoDecoderFactory,
                    exportParams = params,
                    workIndex = workIndex,
                    offset = offset,
                    drawer = effects,
                    encoding = encoding,
                    videoTimePointersNs = timesData[workIndex],
                    speedValues = speedData[workIndex],
                    videoRecordRange = videoRecordRange,
                    useFallbackDecoder = useFallbackDecoder,
                    padExecutor = padExecutor
                )
            } else {
                // video will be created
                val picWork = try {
                    // Opening the descriptor, the loader or the work can fail; any exception is
                    // replaced by ExportProcessException naming params.fileName.
                    val descriptor = context.contentResolver.openFileDescriptor(videoRecordRange.sourceUri, "r")
                    val imageTextureLoader: TextureLoader = FileTextureLoader(descriptor, params.size)
                    val glScaler: Scaler = ScalerBalanced()
                    PictureExportWork(
                        params,
                        workIndex,
                        offset,
                        durationMap[workIndex],
                        effects,
                        encoding,
                        timesData[workIndex],
                        speedData[workIndex],
                        imageTextureLoader,
                        glScaler
                    )
                } catch (error: Exception) {
                    throw ExportProcessException("Error make video from picture on ${params.fileName}")
                }
                picWork
            }
            // Null when stop ran after the assignment above, so no decode starts.
            exportWork?.let {
                // value is added to offset in milliseconds. Example: ranges of 4000 ms and 6000 ms
                // output, with value 3000 in the second, give (4000 + 3000) / 10000 * 100 = 70.
                it.decode { value ->
                    // (offset + total elapsed by work) / total duration * 100
                    val progress = ((CoreTimeUtils.nano2milli(offset) + value) / totalDurationMs.toFloat() * 100).roundToInt()
                    progressListener.onProgressChanged(progress)
                }
            }

            // Advances by the same output duration prepareTimesArray stored, so the next range
            // starts where this one ends.
            offset += durationMap[workIndex]
        }
        padExecutor.shutdown()
    }

    /**
     * Builds each range's time pointers by summing, per playback millisecond, the output time that
     * millisecond takes at its speed; times[0] keeps its default 0. Example with d =
     * milli2nanoWithSpeed(1, s) for a constant speed s over 3 ms: times becomes [0, d, 2d] and the
     * duration 3d. Each range needs at least one millisecond, because speeds[0] is read directly.
     */
    private fun prepareTimesArray(
        videos: List<VideoRecordRange>,
        speedArray: SparseArray<FloatArray>,
        timesArray: SparseArray<LongArray>,
        durationMap: SparseLongArray
    ) {
        for (i in videos.indices) {
            val times = timesArray[i]
            val speeds = speedArray[i]

            var currentSpeed = speeds[0]
            var time = 0L

            for (t in 1 until times.size) {
                // Uses the previous millisecond's speed, because times[t] marks when millisecond t
                // starts.
                time += TimeUtils.milli2nanoWithSpeed(1, currentSpeed)
                times[t] = time
                currentSpeed = speeds[t]
            }
            // Adds the last millisecond, which the loop doesn't cover since it only sums the gaps
            // between pointers. append expects keys in rising order, which the index loop gives.
            durationMap.append(i, time + TimeUtils.milli2nanoWithSpeed(1, currentSpeed))
        }
    }

    /**
     * Function prepares speed values per each video.
     * Supports cross video speeds
     */
    private fun prepareSpeedArray(
        speedEffects: List<SpeedTimedEffect>,
        speedArray: SparseArray<FloatArray>
    ) {
        // Effects are applied in list order, so a later effect overwrites an earlier one where
        // they overlap. startWindow and endWindow are range indices, and startTime and endTime are
        // millisecond positions inside those ranges, with endTime exclusive.
        for (speedEffect in speedEffects) {

            val startVideo = speedEffect.startWindow
            // Clamped to the last range; startWindow is used without a bound check.
            val endVideo = min(speedEffect.endWindow, speedArray.size() - 1)
            var fromTime = speedEffect.startTime
            val endTime = speedEffect.endTime

            if (startVideo == endVideo) {
                val values = speedArray[startVideo]
                // Fills [startTime, min(size, endTime)), which is empty when startTime is at or
                // past that end.
                val toTime = min(values.size, endTime)

                for (i in fromTime until toTime) {
                    values[i] = speedEffect.speedValue
                }

            } else {
                // cross video speed value rule
                // head
                val headSpeeds = speedArray[startVideo]
                // Example: sizes 1000, 800 and 600, with an effect from range 0 at 500 to range 2
                // at 300 at speed 2f. Range 0 gets 2f on [500, 1000), range 1 gets it entirely and
                // range 2 gets it on [0, 300).
                for (t in fromTime until headSpeeds.size) {
                    headSpeeds[t] = speedEffect.speedValue
                }

                // tail
                val tailSpeeds = speedArray[endVideo]
                val tailToTime = min(tailSpeeds.size, endTime)
                for (t in 0 until tailToTime) {
                    tailSpeeds[t] = speedEffect.speedValue
                }

                // between (index range without endIndex)
                ((startVideo + 1) until endVideo).forEach { i ->
                    speedArray[i].fill(speedEffect.speedValue)
                }
            }
        }
    }

    /**
     * Returns up to two audio sources per range: the range's own sound and its
     * additionalAudioSourceUri. Any failure while reading a source gives null, and the range then
     * adds no track of that kind. timeOnSourceOffset sums the playback durations of earlier
     * ranges, and durationOffset sums their output durations in ms.
     */
    private fun getVideoAudioSources(
        context: Context,
        params: ExportParams,
        records: List<VideoRecordRange>,
        speedDurations: SparseLongArray
    ): List<ExportAudioSource> {
        var timeOnSourceOffset = 0L
        var durationOffset = 0L
        return records.mapIndexedNotNull { index, r ->
            val duration = CoreTimeUtils.nano2milli(speedDurations[index])
            val res = runCatching {
                // The extractor is closed in finally whether extraction succeeds or throws.
                MediaPositionExtractor(context, r.sourceUri, false).run {
                    // The extractor's start value is divided by 1000 and rounded up, so 1500
                    // becomes 2; playFromMs is used when it is larger.
                    try {
                        // do extract by media extractor. For pictures will be failed
                        val mStartPosition = extractStartPositionMicroSec(Long.MIN_VALUE).let {
                            // use time range if its start later than actual media start
                            max(r.playFromMs, ceil(it / 1000.0).toLong())
                        }
                        val playDuration = run {
                            // min of playback duration or actual media duration
                            min(r.playToMs - mStartPosition, extractEndPositionMicroSec(Long.MAX_VALUE))
                        }
                        // Maps how far the media start lies past playFromMs onto the timeline
                        // through the speed effects, given timeOnSourceOffset; durationOffset then
                        // shifts it past the output of earlier ranges.
                        val startOnTimeline = params.effects.speedStack.getSpeedPosition(
                            mStartPosition - r.playFromMs,
                            timeOnSourceOffset
                        )

                        // duration is the range's speed-adjusted output length in ms, taken from
                        // durationMap.
                        ExportAudioSource(
                            r.mediaId,
                            r.sourceUri,
                            mStartPosition,
                            duration,
                            durationOffset + startOnTimeline,
                            playDuration,
                            params.volumeVideo,
                            FadeEffect.EMPTY
                        )
                    } finally {
                        close()
                    }
                }
            }.getOrNull()

            val additionalResult = runCatching {
                // Uri.EMPTY marks a range with no extra audio and gives null without opening an
                // extractor.
                if (r.additionalAudioSourceUri == Uri.EMPTY) {
                    null
                } else {

                    MediaPositionExtractor(context, r.additionalAudioSourceUri, false).run {
                        try {
                            val mStartPosition = extractStartPositionMicroSec(Long.MIN_VALUE).let {
                                // use time range if its start later than actual media start
                                max(r.playFromMs, ceil(it / 1000.0).toLong())
                            }
                            // A fresh random id is made on each call, unlike the range's own
                            // track, which reuses r.mediaId.
                            val uuid: ParcelUuid = ParcelUuid(UUID.randomUUID())
                            val playDuration = run {
                                // min of playback duration or actual media duration
                                min(r.playToMs - mStartPosition, extractEndPositionMicroSec(Long.MAX_VALUE))
                            }

                            val startOnTimeline = params.effects.speedStack.getSpeedPosition(
                                mStartPosition - r.playFromMs,
                                timeOnSourceOffset
                            )

                            // Same positions and duration as the range's own track; only the id,
                            // uri and volume differ.
                            ExportAudioSource(
                                uuid,
                                r.additionalAudioSourceUri,
                                mStartPosition,
                                duration,
                                durationOffset + startOnTimeline,
                                playDuration,
                                r.additionalAudioSourceVolume,
                                FadeEffect.EMPTY
                            )
                        } finally {
                            close()
                        }
                    }
                }
            }.getOrNull()

            // Advanced after both sources are built, so both use the offsets of the earlier
            // ranges.
            timeOnSourceOffset += r.providePlaybackDurationMs()
            durationOffset += duration
            // The flatten below merges these per-range lists into one.
            listOfNotNull(res, additionalResult)
        }.flatten()
    }

    /**
     * Places each music effect on the speed-adjusted timeline and cuts it at the total length.
     * Example: a total of 10000 ms, with music at 8000 ms lasting 5000 ms, gives an end of 10000
     * and a play length of 2000 ms.
     */
    private fun getAudioSources(
        params: ExportParams,
        durationHelper: DurationHelper
    ): List<ExportAudioSource> {

        // position with speed
        val totalDuration = params.effects.speedStack.getSpeedPosition(
            durationHelper.totalDuration.toLong()
        )

        return buildList {
            params.musicEffects.forEach { music ->
                val startOnTimelineMs = params.effects.speedStack.getSpeedPosition(
                    music.startOnTimelineMs
                )
                // put as much as possible
                val mEndTime = min(totalDuration, startOnTimelineMs + music.normalSpeedEffectDurationMs)
                val durationPlaySet = mEndTime - startOnTimelineMs
                // mediaDuration and durationPlayFor both get the cut length.
                val mediaRange = durationPlaySet

                ExportAudioSource(
                    uuid = music.uuid,
                    sourceUri = music.playUri,
                    mediaPosition = music.startOnSourceMs,
                    mediaDuration = mediaRange,
                    durationOnTimeline = startOnTimelineMs,
                    durationPlayFor = durationPlaySet,
                    volume = music.volume,
                    fadeEffect = music.fadeEffect
                ).let {
                    add(it)
                }
            }
        }
    }

    /**
     * Returns all videos duration
     */
    private fun allocateSpeedTimeArrays(
        videos: List<VideoRecordRange>,
        mapSpeeds: SparseArray<FloatArray>,
        mapTimes: SparseArray<LongArray>
    ): Int {
        // The arrays hold one entry per millisecond of providePlaybackDurationMs, truncated to
        // Int. Speeds start at 1f and times at 0 until prepareSpeedArray and prepareTimesArray
        // fill them.
        var totalDuration = 0
        for (index in videos.indices) {
            val duration = videos[index].providePlaybackDurationMs().toInt()
            totalDuration += duration

            // add speed value for each frame
            FloatArray(duration).apply {
                fill(1f)
            }.let {
                mapSpeeds.put(index, it)
            }

            // add times for each frame
            LongArray(duration).apply {
                mapTimes.put(index, this)
            }
        }
        // The sum of all playback durations in ms.
        return totalDuration
    }

    /**
     * Requires a current EGL context. Culling, depth testing and blending are switched off before
     * setupBlend runs, so its settings apply last; the clear color is transparent black.
     */
    private fun initGLDefaults(videoSize: Size) {
        glDisable(GL_CULL_FACE)
        glDisable(GL_DEPTH_TEST)
        glDisable(GL_BLEND)

        glViewport(0, 0, videoSize.width, videoSize.height)
        glClearColor(0.0f, 0.0f, 0.0f, 0.0f)

        BnBGLUtils.setupBlend()
    }

    /**
     * Picture file is an image for which we should generate a video
     */
    private fun isVideoFile(mimeType: String): Boolean {
        // Picture mime types return false, and any type that is neither video nor picture throws
        // ExportProcessException.
        return when (SupportedMediaResourceType.findTypeByMimeType(mimeType)) {
            SupportedMediaResourceType.VIDEO -> true
            SupportedMediaResourceType.PICTURE -> false
            else -> throw ExportProcessException("Unknown file mimetype $mimeType")
        }
    }

    /**
     * endTimeNs defaults to the current time, so callers pass only the start.
     */
    private fun logExecution(
        msg: String,
        startTimeNs: Long,
        endTimeNs: Long = SystemClock.elapsedRealtimeNanos()
    ) {
        SdkLogger.debug(TAG, "$msg. Execution = ${CoreTimeUtils.formatNsToMs(endTimeNs - startTimeNs)} ms")
    }

    companion object {
        /**
         * Log tag for every message from this class.
         */
        const val TAG = "ExportTask"
    }
}
