/*
 * Mixes several audio sources into one output stream on its own thread, playing them at their
 * timeline positions under speed effects. The public methods drop stale events and queue a
 * command; run() handles the commands one at a time on this thread. Decoding runs on a two-thread
 * pool, where SingleWorkerTask drives groups of AudioDecodeWorkers. Each decoded frame goes
 * through processNewFrame, which trims it to the source range and passes it to an optional
 * TrackAudioFormatter. The result returns to the queue as OnFrameReceived and is fed to the
 * AudioSourcesMixer, which hands mixed frames to callback.onNewFrame. On Prepare and
 * SetSpeedEffects, recalculateAudioParams, then createWorkTasks, then handleSeekTo must run in
 * that order, since the seek submits the tasks just built.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import android.content.Context
import android.os.ParcelUuid
import android.os.Process
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.media.AudioSourcesMixer
import com.fenriro.sdk.core.media.DefaultMediaBufferProvider
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerMusic.AudioSource
import com.fenriro.sdk.playback.internal.avplayer.audio.PlayerEvent.Flush
import com.fenriro.sdk.playback.internal.avplayer.audio.PlayerEvent.OnFrameReceived
import com.fenriro.sdk.playback.internal.avplayer.audio.PlayerEvent.Prepare
import com.fenriro.sdk.playback.internal.avplayer.audio.PlayerEvent.Release
import com.fenriro.sdk.playback.internal.avplayer.audio.PlayerEvent.SeekTo
import com.fenriro.sdk.playback.internal.avplayer.audio.PlayerEvent.SetSpeedEffects
import com.fenriro.sdk.playback.internal.utils.PrioritizedThreadFactory
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.ext.TimeUtils
import com.fenriro.sdk.ve.ext.getNormalPosition
import com.fenriro.sdk.ve.ext.getSpeedPosition
import com.fenriro.sdk.ve.media.AudioDecodeWorkDecodersProvider
import com.fenriro.sdk.ve.media.AudioDecoder
import com.fenriro.sdk.ve.media.BufferQueue
import com.fenriro.sdk.ve.media.TrackAudioFormatter
import com.fenriro.sdk.ve.media.getFormatters
import com.fenriro.sdk.ve.processing.AudioDecodeWorker
import com.fenriro.sdk.ve.processing.AudioFrameParams
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.reflect.KClass

/**
 * Uses internal buffer for mixing audios.
 * Can be considered as an AudioMixer.
 */
internal class PlayerInternal(
    private val context: Context,
    private val callback: PlayerCallback
) : Thread("AVPlayerMusicThread") {

    /**
     * THREADS_COUNT sizes the decode pool and caps how many SingleWorkerTasks createWorkTasks
     * builds.
     */
    companion object {
        private const val THREADS_COUNT = 2
        private const val WORKER_THREAD_NAME = "PlayerInternalWorker_thread_"
    }

    /**
     * Replaced by a new mixer in each recalculateAudioParams call, and stays null until the first
     * Prepare or SetSpeedEffects is handled.
     */
    private var mixer: AudioSourcesMixer? = null

    /**
     * Both the public methods and the decode worker threads (through processNewFrame) put events
     * here, and only run() takes them.
     */
    private val queue = LinkedBlockingQueue<PlayerEvent>(Integer.MAX_VALUE)
    private val mixerBufferProvider = DefaultMediaBufferProvider(15)

    private val outputFormat = AudioDecoder.Format.DEFAULT
    private val sampleSize = TimeUtils.getBytesPerSample(outputFormat.format)
    /**
     * Bytes of output per second of audio. For example, 44100 Hz stereo with 2-byte samples gives
     * 44100 * 2 * 2 = 176400, so a buffer's byte count divided by this is its duration in seconds.
     */
    private val timeToPosMultiplier = outputFormat.let {
        Rational(it.sampleRate.toLong() * it.channelCount * sampleSize)
    }

    /**
     * Holds the prepared sources plus AudioSource.END_SOURCE, which gets mixer params but no
     * decode worker.
     */
    private var audios = emptyList<AudioSource>()
    /**
     * Concurrent because worker threads read it in processNewFrame and may rewrite playStartSec,
     * while the player thread rebuilds it.
     */
    private val audioParams: ConcurrentMap<ParcelUuid, SingleAudioParams> = ConcurrentHashMap()
    private val workerIdGenerator = AtomicInteger(0)
    /**
     * Ordered by startOnTimelineMs, which createWorkTasks relies on when interleaving workers
     * across tasks.
     */
    private var allWorkers: List<AudioDecodeWorker> = emptyList()
    private val workerThreads: ExecutorService = Executors.newFixedThreadPool(
        THREADS_COUNT,
        PrioritizedThreadFactory(Process.THREAD_PRIORITY_BACKGROUND)
    )
    /**
     * The task objects are reused across seeks. Their futures come from the latest handleSeekTo,
     * and finishCurrentWork waits on them.
     */
    private var currentWorkTasks: List<SingleWorkerTask> = emptyList()
    private var currentWorkFutures: List<Future<*>> = emptyList()

    // Timed effects

    private var lastSeekPosition = Rational()

    /**
     * A last played timestamp whose num is -1 counts as absent. A present one is mapped from the
     * speed timeline back to normal time. Otherwise it falls back to lastSeekPosition, unless that
     * also has num -1, and then to Rational().
     */
    private fun getLastPlayedPositionSec(): Rational {
        val playbackPos = callback.provideLastPlayedTimestamp()?.let {
            if (it.num == -1L) null else it
        }?.let { playbackPos ->
            speedEffects.getNormalPosition(playbackPos)
        }
        return playbackPos ?: lastSeekPosition.let {
            if (it.num == -1L) null else it
        } ?: Rational()
    }

    private var speedEffects: Iterable<SpeedTimedEffect> = emptyList()
    /**
     * A uuid missing here means its frames go straight to the queue without a formatter.
     */
    private var audioFormatters = emptyMap<ParcelUuid, TrackAudioFormatter>()

    /**
     * Runs until [release] is performed
     */
    override fun run() {
        // Only a Release command leaves this loop. take() blocks while the queue is empty.
        while (true) {
            when (val command = queue.take()) {
                is OnFrameReceived -> handleNewFrame(command.frame)
                is Flush -> command.takeIf { mixer?.isWaitingForBuffer == true }
                    ?.apply { mixer?.flush() }

                is SeekTo -> {
                    // Decoding must stop before frames are cleared, or running workers could
                    // enqueue new frames after the clear.
                    finishCurrentWork()
                    clearPreviousEvents()
                    flushPreviousSamples()
                    mixer?.releaseSamples()
                    // The caller of seekTo waits on this latch, so it resumes once old audio is
                    // gone, before the new decode starts.
                    command.latch.countDown()
                    // A negative num means no target position, and then no decode work is
                    // restarted.
                    callback.provideNextTimestamp().takeIf { it.num >= 0L }
                        ?.let(::handleSeekTo)
                }

                is Prepare -> handlePrepare(command.audios)
                is SetSpeedEffects -> handleSpeedEffects(command.effects)
                is Release -> break
            }
        }
        // Runs on this thread after the loop exits, so teardown never overlaps command handling.
        releaseInternal()
    }

    fun prepare(audios: List<AudioSource>) {
        // Pending frames, prepares and flushes are dropped because the new prepare rebuilds
        // everything. Pending seeks are kept.
        clearPreviousEvents(OnFrameReceived::class, Prepare::class, Flush::class)
        queue.put(Prepare(audios))
    }

    fun seekTo(latch: CountDownLatch) {
        // Only the newest seek matters. Dropped SeekTo events have their latches counted down in
        // clearPreviousEvents, so their waiters are not left blocked.
        clearPreviousEvents(OnFrameReceived::class, SeekTo::class, Flush::class)
        callback.cancelNextTimestampRetrieving()
        queue.put(SeekTo(latch))
    }

    fun flush() {
        queue.put(Flush)
    }

    /**
     * With the default arguments, only pending frames are dropped here.
     */
    fun setSpeedEffects(value: Iterable<SpeedTimedEffect>) {
        clearPreviousEvents()
        queue.put(SetSpeedEffects(value))
    }

    fun release() {
        // Every event type except SetSpeedEffects is discarded, so Release is handled soon after
        // anything already running.
        clearPreviousEvents(OnFrameReceived::class, Prepare::class, SeekTo::class, Flush::class)
        queue.put(Release)
    }

    private fun handlePrepare(initialAudios: List<AudioSource>) {
        audios = initialAudios + AudioSource.END_SOURCE
        // Captured before teardown so the rebuilt pipeline seeks back to the same playback point.
        val lastPlayedPosition = getLastPlayedPositionSec()

        finishCurrentWork()
        clearPreviousEvents(OnFrameReceived::class, Flush::class)
        mixer?.releaseSamples()
        flushPreviousSamples()
        // Old formatters are released before recalculateAudioParams replaces the whole map.
        audioFormatters.forEach { (_, f) -> f.release() }

        recalculateAudioParams()

        val newAudioMap = audios.associateBy { it.uuid }
        // A worker is kept only if its sourceUri still equals the playUri of the source with its
        // uuid. A uuid absent from the new list gives a null playUri, so that worker is dropped
        // unless its sourceUri is also null.
        val (unusedWorkers, usableWorkers) = allWorkers.partition {
            it.sourceUri != newAudioMap[it.uuid]?.playUri
        }
        unusedWorkers.forEach {
            it.requestStop()
            it.release()
        }
        val newWorkers = ArrayList<AudioDecodeWorker>()
        // Kept workers retain their decoder; every other source gets a fresh decoder from
        // createDecoder.
        initialAudios.sortedBy { it.startOnTimelineMs }.forEach { audioSource ->
            val worker = usableWorkers.firstOrNull { it.uuid == audioSource.uuid }
                ?: createDecoder(audioSource)
            newWorkers += worker
        }
        allWorkers = newWorkers
        createWorkTasks()

        // This seek also submits the tasks just created.
        handleSeekTo(lastPlayedPosition)
    }

    private fun createWorkTasks() {
        // Workers are dealt round-robin. With 5 workers, chunkCount is 2, chunkSize 2 and the
        // remainder 1, so chunk 0 takes indices 0, 2, 4 and chunk 1 takes 1, 3. With no workers
        // the task list is empty.
        val chunkCount = THREADS_COUNT.coerceAtMost(allWorkers.size)
        currentWorkTasks = if (chunkCount > 0) {
            val chunkSize = allWorkers.size / chunkCount
            val notFitWorkersCount = allWorkers.size % chunkCount
            (0 until chunkCount).map { chunkIdx ->
                val workersCount =
                    chunkSize + (notFitWorkersCount >= (chunkIdx + 1)).intValue()
                val chunk =
                    (0 until workersCount).map { workerIndexInChunk ->
                        val worker = allWorkers[workerIndexInChunk * chunkCount + chunkIdx]
                        // The formatter is null when no formatter exists for that uuid.
                        worker to audioFormatters[worker.uuid]
                    }
                SingleWorkerTask(workerIdGenerator.incrementAndGet(), chunk)
            }
        } else emptyList()
    }

    /**
     * positionSec is in normal time, and speedPosition is the same point on the speed-adjusted
     * timeline where the mixer sources are placed.
     */
    private fun handleSeekTo(positionSec: Rational) {
        lastSeekPosition = positionSec
        val speedPosition = speedEffects.getSpeedPosition(positionSec)

        mixer?.resetPositionTo(speedPosition)
        allWorkers.forEach { worker ->
            val params = audioParams.getValue(worker.uuid)
            var sourcePos: Rational? = params.sourceStartSec
            // A seek before the source's timeline start keeps its sourceStartSec, and a seek past
            // its timeline end finishes the worker.
            if (speedPosition >= params.timelineStartSec) {
                sourcePos =
                    if (speedPosition > params.timelineEndSec) {
                        null
                    } else {
                        // For example, a source that is not speed-affected starts on the timeline
                        // at 2 s with source start 1 s. A seek to speed position 5 s gives 5 - 2 +
                        // 1 = 4 s into the source. Speed-affected sources measure the same offset
                        // in normal time from timelineNormalStartSec.
                        if (params.isSpeedAffected) {
                            positionSec - params.timelineNormalStartSec + sourcePos!!
                        } else {
                            speedPosition - params.timelineStartSec + sourcePos!!
                        }
                    }
            }
            if (sourcePos != null) {
                // Storing the new sourceStartSec makes processNewFrame compute mixer timestamps
                // relative to the seek point.
                audioParams[worker.uuid] = params.copy(sourceStartSec = sourcePos)
                worker.seekTo(sourcePos)
            } else {
                worker.markAsFinished()
            }

            audioFormatters[worker.uuid]?.let { formatter ->
                var pos: Rational? = null
                // The formatter gets its offset within the source's timeline span, or null when
                // the seek falls outside that span.
                if (speedPosition in params.timelineStartSec..params.timelineEndSec) {
                    pos = speedPosition - params.timelineStartSec
                }
                formatter.reset(pos)
            }
        }

        // The tasks start only after every worker has been sought. Their futures are kept so
        // finishCurrentWork can wait for them.
        currentWorkFutures = currentWorkTasks.map(workerThreads::submit)
        mixer?.flush()
    }

    /**
     * Same teardown as handlePrepare, but the existing workers are kept; only params, mixer,
     * formatters and tasks are rebuilt.
     */
    private fun handleSpeedEffects(effects: Iterable<SpeedTimedEffect>) {
        val lastPlayedPosition = getLastPlayedPositionSec()

        finishCurrentWork()
        mixer?.releaseSamples()
        flushPreviousSamples()
        clearPreviousEvents(OnFrameReceived::class, Flush::class)
        audioFormatters.forEach { (_, f) -> f.release() }

        // A snapshot, so later changes to the caller's Iterable have no effect.
        speedEffects = effects.toList()
        recalculateAudioParams()
        createWorkTasks()

        handleSeekTo(lastPlayedPosition)
    }

    private fun recalculateAudioParams() {
        audioParams.clear()

        val (speedAffected, normal) = audios.partition { it.isSpeedAffected }
        // Sources that are not speed-affected have their start mapped onto the speed timeline but
        // keep their duration. timelineNormalStartSec is set to the mapped start too.
        audioParams.putAll(normal.map { audioSource ->
            val speedStartMs = speedEffects.getSpeedPosition(audioSource.startOnTimelineMs)
            audioSource.uuid to SingleAudioParams(
                playStartSec = Rational(audioSource.startOnSourceMs, 1000L),
                sourceStartSec = Rational(audioSource.startOnSourceMs, 1000L),
                sourceEndSec = Rational(audioSource.startOnSourceMs + audioSource.effectDurationMs, 1000L),
                timelineNormalStartSec = Rational(speedStartMs, 1000L),
                timelineStartSec = Rational(speedStartMs, 1000L),
                timelineEndSec = Rational(speedStartMs + audioSource.effectDurationMs, 1000L),
                volume = audioSource.volume,
                isSpeedAffected = false
            )
        })
        audioParams.putAll(speedAffected.sortedBy { it.startOnTimelineMs }.map { audioSource ->
            val speedStartMs = speedEffects.getSpeedPosition(audioSource.startOnTimelineMs)
            // The duration on the speed timeline is the difference of the mapped end and the
            // mapped start. A 4 s source under a section mapped at half speed could span 8 s here.
            val speedDurationMs = speedEffects.getSpeedPosition(
                audioSource.startOnTimelineMs + audioSource.effectDurationMs
            ) - speedEffects.getSpeedPosition(audioSource.startOnTimelineMs)
            audioSource.uuid to SingleAudioParams(
                playStartSec = Rational(audioSource.startOnSourceMs, 1000L),
                sourceStartSec = Rational(audioSource.startOnSourceMs, 1000L),
                sourceEndSec = Rational(audioSource.startOnSourceMs + audioSource.effectDurationMs, 1000L),
                timelineNormalStartSec = Rational(audioSource.startOnTimelineMs, 1000L),
                timelineStartSec = Rational(speedStartMs, 1000L),
                timelineEndSec = Rational(speedStartMs + speedDurationMs, 1000L),
                volume = audioSource.volume,
                isSpeedAffected = true
            )
        })
        // Each mixer source is placed at its speed-timeline start, with its span on that timeline
        // and its volume.
        val sourcesHolders = audioParams.map { (uuid, params) ->
            AudioSourcesMixer.Source(
                uuid,
                params.timelineStartSec,
                params.timelineEndSec - params.timelineStartSec,
                params.volume
            )
        }
        // Earlier callers release the previous mixer's samples before this replaces it.
        mixer = AudioSourcesMixer(sourcesHolders, mixerBufferProvider) { frame ->
            callback.onNewFrame(frame)
        }
        // If a uuid were in both maps, the entry for a source that is not speed-affected wins,
        // since the right-hand map of + overrides.
        audioFormatters =
            speedAffected.getFormatters(speedEffects) + normal.getFormatters()
    }

    private fun releaseInternal() {
        // Stop requests go out before waiting, so decode loops end promptly.
        allWorkers.forEach(AudioDecodeWorker::requestStop)
        finishCurrentWork()
        workerThreads.shutdown()
        mixer?.releaseSamples()
        // onReleased is called before the formatters and workers are released.
        callback.onReleased()
        audioFormatters.forEach { (_, f) -> f.release() }
        allWorkers.forEach {
            it.release()
        }
    }

    /**
     * The worker decodes playUri into outputFormat and delivers each frame to processNewFrame on a
     * pool thread.
     */
    private fun createDecoder(source: AudioSource) = AudioDecodeWorker(
        context,
        source.uuid,
        source.playUri,
        outputFormat,
        AudioDecodeWorkDecodersProvider.DEFAULT,
        ::processNewFrame
    )

    private fun flushPreviousSamples() {
        val latch = CountDownLatch(1)
        callback.onPreviousFramesCleared(latch)
        // Blocks this thread until the callback counts down the latch. A callback that never does
        // so stalls the player thread.
        latch.await()
    }

    private fun finishCurrentWork() {
        // cancel wakes any waiting loops, get waits until each run has returned, and reset clears
        // the flag so handleSeekTo can submit the same tasks again. A task that threw makes get
        // throw into this thread.
        currentWorkTasks.forEach(SingleWorkerTask::cancel)
        currentWorkFutures.forEach(Future<*>::get)
        currentWorkTasks.forEach(SingleWorkerTask::reset)
    }

    /**
     * @param types - event types to drop from the queue, [OnFrameReceived] by default
     */
    private fun clearPreviousEvents(
        vararg types: KClass<out PlayerEvent> = arrayOf(
            OnFrameReceived::class
        )
    ) {
        val events = ArrayList<PlayerEvent>()
        // Everything is drained, and the events not named in types are put back in their original
        // order.
        queue.drainTo(events)
        events.forEach {
            val requiredEvent = types.any { type -> type == it::class }
            when {
                requiredEvent && it is OnFrameReceived -> {
                    // Dropped frames release their buffer data.
                    it.frame.data.release()
                }

                requiredEvent && it is SeekTo -> {
                    // Dropped seeks count down their latches so their callers do not wait forever.
                    it.latch.countDown()
                }

                !requiredEvent -> queue.put(it)
            }
        }
    }

    private fun TrackAudioFormatter.flushSamples(uuid: ParcelUuid) {
        // Samples are pulled from the formatter only while its own queue has free buffers. Each
        // one is pushed to the player queue as a frame event.
        if (this@flushSamples.queue.availableBuffers > 0) {
            this@flushSamples.flush().forEach { sample ->
                this@PlayerInternal.queue.put(OnFrameReceived(AudioFrameParams(uuid, sample)))
            }
        }
    }

    /// executed on each [workerThreads] thread
    internal fun processNewFrame(frame: AudioFrameParams) {
        /*
         * Frame will be skipped/trimmed in case:
         *  - frame position is less than sample start position
         *  - frame position + frame duration is greater than sample end position
         * Otherwise, just adds the frame to the mixer queue
         */
        val uuid = frame.uuid
        val frameTimestamp = frame.data.timestampSec
        val params = audioParams.getValue(uuid)
        val sourceStartSec = params.sourceStartSec
        val sampleStartSec = params.playStartSec
        val sampleEndSec = params.sourceEndSec

        val dataBuffer = frame.data.buffer
        // Byte count divided by bytes per second. For example, 4096 bytes at 176400 B/s is about
        // 0.023 s.
        val frameDuration = Rational(frame.data.buffer.limit().toLong(), timeToPosMultiplier.num)
        val formatter = audioFormatters[uuid]

        // Case 1 is a frame starting before playStartSec, which loses its leading bytes.
        if (frameTimestamp < sampleStartSec) {
            var delta = sampleStartSec - frameTimestamp
            // number of bytes we should remove from the beginning of the frame
            val additionalOffset = (delta * timeToPosMultiplier).intValue().let {
                // Rounded down to whole sample frames. At 2 bytes and 2 channels, 1765 bytes
                // becomes 1764.
                it - it % (sampleSize * outputFormat.channelCount)
            }
            // An offset at or past the limit means the whole frame lies before the start, so it is
            // released instead.
            if (additionalOffset < dataBuffer.limit()) {
                // Here delta becomes frameTimestamp again, so seekTo is the timestamp of the first
                // kept byte.
                delta = sampleStartSec - delta
                val seekTo = (delta + Rational(additionalOffset.toLong(), timeToPosMultiplier.num))
                // When the kept data begins before sourceStartSec, playStartSec is lowered to
                // seekTo and the frame goes at mixer position zero. Otherwise its position is
                // measured from sourceStartSec.
                val mixerPosition = if (sourceStartSec > seekTo) {
                    audioParams[uuid] = params.copy(
                        playStartSec = seekTo
                    )
                    Rational()
                } else seekTo - sourceStartSec
                // slice() makes a view that starts at the first kept byte.
                dataBuffer.position(additionalOffset)
                val audioFrame =
                    frame.data.createCopy(
                        mixerPosition,
                        dataBuffer.slice()
                    )
                if (formatter != null) {
                    formatter.addSamples(audioFrame)
                    formatter.flushSamples(uuid)
                } else {
                    queue.put(OnFrameReceived(AudioFrameParams(uuid, audioFrame)))
                }
                return
            } else {
                frame.data.release()
                return
            }
        } else if (frameTimestamp + frameDuration >= sampleEndSec) {
            // Offset for the last frame
            val additionalOffset = (((frameTimestamp + frameDuration) - sampleEndSec) * timeToPosMultiplier).intValue().let {
                it - it % (sampleSize * outputFormat.channelCount)
            }
            // first throws if no worker has this uuid.
            val worker = allWorkers.first { it.uuid == uuid }
            // Frames after sampleEndSec are not needed anymore
            worker.markAsFinished()

            if (additionalOffset < dataBuffer.limit()) {
                // Shortening the limit drops the tail. finishTimestamp below is based on this
                // shortened length.
                dataBuffer.limit(dataBuffer.limit() - additionalOffset)
                val audioFrame = frame.data.createCopy(frameTimestamp - sourceStartSec, dataBuffer)
                if (formatter != null) {
                    formatter.addSamples(audioFrame)
                    formatter.flushSamples(uuid)
                } else {
                    queue.put(OnFrameReceived(AudioFrameParams(uuid, audioFrame)))
                }
                // Since sample finished we should add a fake "silence" frame
                // to mixer with finish timestamp
                val finishTimestamp =
                    audioFrame.timestampSec + Rational(dataBuffer.limit().toLong(), timeToPosMultiplier.num)
                // A zero-length sample at the finish time marks where this source ends for the
                // mixer.
                val silentSample = SimpleAudioSamplesHolder(
                    finishTimestamp,
                    ByteBuffer.allocate(0)
                )
                if (formatter != null) {
                    formatter.addSamples(silentSample)
                    formatter.flushSamples(uuid)
                } else {
                    queue.put(OnFrameReceived(AudioFrameParams(uuid, silentSample)))
                }
                return
            } else {
                // The whole frame lies past the end, so only its buffer is released.
                frame.data.release()
                return
            }
        }
        // Case 3 is a frame inside the range, which is kept whole. With sourceStartSec at 4 s, a
        // frame at 4.5 s goes to mixer position 0.5 s.
        val audioFrame = frame.data.createCopy(frameTimestamp - sourceStartSec, dataBuffer)
        if (formatter != null) {
            formatter.addSamples(audioFrame)
            formatter.flushSamples(uuid)
        } else {
            queue.put(OnFrameReceived(AudioFrameParams(uuid, audioFrame)))
        }
    }

    // execute on mixer thread
    private fun handleNewFrame(frame: AudioFrameParams) {
        // Runs on the player thread. A null mixer means the frame is not added.
        mixer?.addSamples(frame.uuid, frame.data)
    }

    /**
     * Loops round-robin over its chunk, feeding formatters and decoding, and sleeps while no queue
     * in the chunk has free buffers.
     */
    private inner class SingleWorkerTask(
        val id: Int,
        private val chunk: List<Pair<AudioDecodeWorker, TrackAudioFormatter?>>
    ) : Runnable {
        /**
         * Volatile because cancel runs on the player thread while run reads the flag on a pool
         * thread.
         */
        @Volatile
        private var isCanceled = false
        /**
         * Counts the queues in this chunk (one per decoder, one per formatter) that currently have
         * free buffers. The QueueCallbacks keep it current.
         */
        private val isAnyBufferAvailable = AtomicInteger(0)
        private val lock = ReentrantLock()
        private val acquiredBuffersCondition = lock.newCondition()

        override fun run() {
            Thread.currentThread().name = "$WORKER_THREAD_NAME$id"
            if (chunk.isEmpty()) return
            // Recounted on every run, so a resubmitted task starts from a fresh count.
            isAnyBufferAvailable.set(chunk.sumOf { (decoder, formatter) ->
                decoder.availableBuffers.let {
                    (it > 0).intValue()
                } + (formatter?.queue?.availableBuffers ?: 0).let {
                    (it > 0).intValue()
                }
            })
            val queues = ArrayList<Pair<BufferQueue, BufferQueue.Callback>>()

            // Each callback starts from the same buffer count used in the initial sum, so its
            // first transition changes the counter correctly.
            chunk.forEach { (worker, formatter) ->
                worker.setBufferQueueStatusCallback(QueueCallback(worker.availableBuffers))

                formatter?.queue?.let { queue ->
                    val callback = QueueCallback(queue.availableBuffers)
                    queue.addCallback(callback)
                    queues += Pair(queue, callback)
                }
            }
            var currentIndex = 0
            while (!isCanceled) {
                // The check is repeated under the lock. Because cancel and the callbacks signal
                // under this lock, a wake-up is not missed between check and await.
                if (!isCanceled && isAnyBufferAvailable.get() == 0) {
                    lock.withLock {
                        while (!isCanceled && isAnyBufferAvailable.get() == 0) {
                            acquiredBuffersCondition.await()
                        }
                    }
                }
                if (isCanceled) {
                    break
                }
                val (worker, formatter) = chunk[currentIndex]
                // Finished formatters are skipped. Otherwise pending formatter output is flushed
                // before the decoder adds more.
                if (formatter != null && !formatter.isFinished) {
                    formatter.flushSamples(worker.uuid)
                }
                if (worker.availableBuffers > 0) {
                    worker.decode()
                }
                // Every pass moves to the next pair, even when nothing was done for the current
                // one.
                currentIndex = (currentIndex + 1) % chunk.size
            }
            // Callbacks are detached after cancellation so they stop changing this task's counter.
            chunk.forEach { (worker, _) ->
                worker.setBufferQueueStatusCallback(null)
            }
            queues.forEach { (queue, callback) ->
                queue.removeCallback(callback)
            }
        }

        fun cancel() {
            // The flag is set before signalling, so woken loops see it and exit.
            isCanceled = true
            lock.withLock {
                acquiredBuffersCondition.signalAll()
            }
        }

        /**
         * Clears only the flag. The counter is rebuilt when run starts again.
         */
        fun reset() {
            isCanceled = false
        }

        /**
         * Counts only zero/non-zero transitions. For example, a queue going from 0 to 3 free
         * buffers adds 1, and going from 3 to 5 changes nothing.
         */
        private inner class QueueCallback(initialBuffersCount: Int) : BufferQueue.Callback {
            @Volatile
            private var prevValue = initialBuffersCount
            override fun onBufferQueueStatusUpdated(freeBuffers: Int) {

                if (prevValue == 0 && freeBuffers != 0 || prevValue != 0 && freeBuffers == 0) {
                    val delta = if (freeBuffers == 0) -1 else 1
                    // Waiters are signalled only when at least one queue in the chunk has free
                    // buffers.
                    val anyMixerQueueHasFreeBuffers = isAnyBufferAvailable.addAndGet(delta) > 0
                    if (anyMixerQueueHasFreeBuffers) {
                        lock.withLock {
                            acquiredBuffersCondition.signalAll()
                        }
                    }
                }
                // Updated on every report, so the next transition is judged against the latest
                // value.
                prevValue = freeBuffers
            }
        }
    }
}
