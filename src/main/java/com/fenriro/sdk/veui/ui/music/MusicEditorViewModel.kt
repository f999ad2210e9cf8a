/*
 * After prepare, each change to the music list (add, update, delete, discard) goes through
 * publish. It replaces the LiveData list and hands the same list to the video player, and update
 * then re-points selectedEffect to the new copy. The player's position is collected from the start
 * and marks where new tracks and voice-overs begin. savedEffects and savedVideoVolume hold what
 * the repository had at prepare or at the last save; containsChanges and discardChanges work
 * against them. A voice-over records on its own thread between startApplyingVoiceRecording and
 * stopApplyingVoiceRecording. An equalizer renders in a cancellable coroutine on the IO
 * dispatcher.
 */
package com.fenriro.sdk.veui.ui.music

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Transformations
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.music.MusicEffectTimelineEditorAction
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.TimelineEffectEditorAction
import com.fenriro.sdk.veui.domain.effects.recalculateEffect
import com.fenriro.sdk.veui.ui.editing.ThumbsHelper
import java.lang.ref.WeakReference
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import android.net.Uri
import android.os.ParcelUuid
import android.util.Range
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.media.WavWriter
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.veui.data.VoiceRecorder
import com.fenriro.sdk.veui.data.VoiceRecorderErrorListener
import com.fenriro.sdk.veui.domain.EffectError
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.music.MusicEffectError
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import com.fenriro.sdk.veui.ui.widget.music.MusicTrimmerData
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The music editor: tracks picked in the audio browser and voice-overs recorded over the video,
 * each with its range, volume, fades and equalizer. The editor's effects get them on save.
 */
internal class MusicEditorViewModel(
    private val context: Context,
    private val effectsRepository: EffectsRepository,
    private val playerStateHelper: VideoPlayerStateHelper,
    private val voiceRecorder: VoiceRecorder,
    private val audioProcessor: FFmpegAudioProcessor,
    private val musicDataExtractor: MusicDataExtractor,
    private val thumbsHelper: ThumbsHelper,
    private val volumeParamsProvider: AdvancedAudioVolumeParamsProvider,
    val trackDataValidator: TrackDataValidator,
    val trimmerDurationFormatter: DurationFormatter,
    val timelineDurationFormatter: DurationFormatter,
    val musicEditorConfig: MusicEditorConfig = MusicEditorConfig(),
) : ViewModel(), KoinComponent {

    /**
     * handleOpenVoiceRecording sets START_VOICE_RECORDING, stopApplyingVoiceRecording sets
     * STOP_VOICE_RECORDING and onVoiceRecordingDone goes back to EDIT_MUSIC. setViewState can set
     * any of them.
     */
    enum class MusicEditorViewState { EDIT_MUSIC, START_VOICE_RECORDING, STOP_VOICE_RECORDING, EDIT_VIDEO_VOLUME }

    /**
     * This is sent at both ends of a take. It carries true with the start position when recording
     * begins, and false with the start plus the take's length when it stops.
     */
    data class VoiceRecordingState(val isApplying: Boolean, val atPosition: Long)

    private var videoRanges: List<VideoRecordRange> = emptyList()
    /**
     * The sum is worked out from the ranges on each read, so it follows whatever prepare last
     * gave. Every clamp to the video's end below uses it.
     */
    private val totalDurationMs: Long get() = videoRanges.calculateDuration()
    /**
     * This follows the player through the flow collected in init. New tracks and voice-overs start
     * here.
     */
    private var playerPositionMs = 0L
    /**
     * This holds what the repository had at prepare or at the last save. containsChanges,
     * discardChanges and resetVoiceRecording compare against it.
     */
    private var savedEffects: List<EditorMusicEffect> = emptyList()
    private var savedVideoVolume = 1f
    /**
     * A new pick or a null equalizer cancels the render still running, so only the latest pick
     * updates the track.
     */
    private var equalizerJob: Job? = null
    /**
     * This is non-null only while a take runs. The auto-stop callback checks it, so a stop that
     * has already happened is not run twice.
     */
    private var recordingThread: Thread? = null
    private var recordingStartMs = 0L

    private val _effectListData = MutableLiveData<List<EditorMusicEffect>>(emptyList())
    val effectListData: LiveData<List<EditorMusicEffect>> = _effectListData
    /**
     * An unset value reads as an empty list, so counts and searches never see null.
     */
    private val effects: List<EditorMusicEffect> get() = _effectListData.value.orEmpty()

    /**
     * This holds the list's current copy of the selected effect. update re-points it after each
     * change, and deleteSelectedEffect sets it to null.
     */
    val selectedEffect = MutableLiveData<EditorMusicEffect>()

    private val _effectError = MutableLiveData<Event<EffectError>>()
    val effectError: LiveData<Event<EffectError>> = _effectError

    private val _videoVolume = MutableLiveData(1f)
    val videoVolume: LiveData<Float> = _videoVolume

    private val _viewState = MutableLiveData(MusicEditorViewState.EDIT_MUSIC)
    val viewState: LiveData<MusicEditorViewState> = _viewState

    private val _applyingVoiceRecording = MutableLiveData<Event<VoiceRecordingState>>()
    val applyingVoiceRecording: LiveData<Event<VoiceRecordingState>> = _applyingVoiceRecording

    private val sessionProvider: EditorSessionProvider by inject()
    val confirmationDialogProvider: ConfirmationDialogProvider by inject()
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment> by inject(named("musicTrackProvider"))

    val playState: LiveData<Boolean> = playerStateHelper.playingData
    private val _playerPositionMsData = MutableLiveData<Long>()
    val playerPositionMsData: LiveData<Long> = _playerPositionMsData
    /**
     * peekContent unwraps each thumbnail event without consuming it.
     */
    val thumbsMetaData = Transformations.map(thumbsHelper.timelineThumbParams) { it.peekContent() }
    val indexedThumbBitmapFlow = thumbsHelper.timelineThumbsData

    /**
     * A back press is sent as an event so that each press is handled once.
     */
    private val _backPressedCallback = MutableLiveData<Event<Unit>>()
    val backPressedCallback: LiveData<Event<Unit>> = _backPressedCallback

    private var additionalVolume = 1f

    init {
        // The collection runs for the view model's life and stops when viewModelScope is
        // cancelled.
        viewModelScope.launch {
            playerStateHelper.positionFlow.collect {
                playerPositionMs = it
                _playerPositionMsData.value = it
            }
        }
    }

    /** Plays the track being edited in the track sheet. */
    val editMusicPlayer = EditMusicPlayer()

    private val _selectedSoundPlayerPosData = MutableLiveData<Long>()
    val selectedSoundPlayerPosData: LiveData<Long> = _selectedSoundPlayerPosData

    private val _selectedMusicTrackPositionMsRange = MutableLiveData<LongRange>()
    val selectedMusicTrackPositionMsRange: LiveData<LongRange> = _selectedMusicTrackPositionMsRange

    private val _musicTrimmerData = MutableLiveData<MusicTrimmerData>()
    val musicTrimmerData: LiveData<MusicTrimmerData> = _musicTrimmerData

    /** The shortest range of the selected track, as a part of its source. */
    val minContentRatio: Float
        get() = selectedEffect.value?.let { (musicEditorConfig.minVoiceRecordingMs.toFloat() / it.sourceDurationMs).coerceAtMost(1f) } ?: 0f

    /** Takes the video and the music already on it; the player shows them when a surface is given. */
    fun prepare(holder: SurfaceHolder?, ranges: List<VideoRecordRange>) {
        videoRanges = ranges
        savedEffects = effectsRepository.musicEffects.filterIsInstance<EditorMusicEffect>()
        // A negative stored volume counts as unset and becomes full volume (1).
        savedVideoVolume = effectsRepository.originalVideoVolume.takeIf { it >= 0f } ?: 1f
        additionalVolume = effectsRepository.additionalAudioVolume.takeIf { it >= 0f } ?: 1f
        _effectListData.value = savedEffects
        _videoVolume.value = savedVideoVolume
        // Without a surface, only the lists and volumes are loaded and the player is left as it
        // was.
        if (holder != null) {
            playerStateHelper.prepare(holder, null)
            // The video resumes at the position already known rather than at 0.
            playerStateHelper.setVideoRanges(ranges, playerPositionMs.toInt())
            playerStateHelper.setMusicEffects(savedEffects)
        }
    }

    /** The host of the track picker: the fragment that takes the picked track. */
    fun onCreate(host: WeakReference<Fragment>) = musicTrackProvider.init(host)

    /**
     * The provider gets an empty Bundle, so the request carries no options.
     */
    fun requestTrack(context: Context, action: TimelineEffectEditorAction): ContentFeatureProvider.Result<TrackData>? =
        musicTrackProvider.requestContent(context, Bundle())

    fun handleTrack(hostRef: WeakReference<Fragment>, intent: Intent, block: (TrackData?) -> Unit) =
        musicTrackProvider.handleResult(hostRef, intent, block)

    /**
     * The event lets the screen decide what a back press does, for example asking to discard
     * changes.
     */
    fun handleOnBackPressed() {
        _backPressedCallback.value = Event(Unit)
    }

    fun changePlayState() = playerStateHelper.togglePlay()

    fun setPlayState(play: Boolean) = playerStateHelper.play(play)

    fun stop() = playerStateHelper.play(false)

    /**
     * The video pauses while a timeline block is dragged.
     */
    fun onTimelineActionStarted() = playerStateHelper.play(false)

    fun clearPlayerSurfaceHolder(holder: SurfaceHolder) = playerStateHelper.release(holder)

    fun requestThumbs(thumbParams: ThumbParams, videoRanges: List<VideoRecordRange>) =
        thumbsHelper.setTimelineThumbParams(videoRanges, thumbParams, playerPositionMs)

    /** The timeline's frames are drawn 9:16, as the player renders. */
    fun provideThumbAspect(): Float = 9f / 16f

    /** Adding buttons first, then the buttons that act on the selected effect. */
    fun getAvailableActions(playing: Boolean): List<TimelineEffectEditorAction> = listOf(
        MusicEffectTimelineEditorAction.AddTrack(), MusicEffectTimelineEditorAction.AddVoiceRecording(),
        MusicEffectTimelineEditorAction.Volume(), MusicEffectTimelineEditorAction.Edit(),
        MusicEffectTimelineEditorAction.Effects(), MusicEffectTimelineEditorAction.Delete(),
    )

    fun getAvailableActionsForEffect(effect: EditorMusicEffect?): List<TimelineEffectEditorAction> =
        if (effect == null) emptyList() else listOf(
            MusicEffectTimelineEditorAction.Edit(), MusicEffectTimelineEditorAction.Effects(), MusicEffectTimelineEditorAction.Delete(),
        )

    /** A block moved or stretched on the timeline, kept within the video. */
    fun updateEffect(effect: EditorMusicEffect) = update(effect.uuid) {
        // The start is clamped into the video, and the length is cut where the video ends. With a
        // 10000 ms video, a block at 8000 ms that is 5000 ms long becomes 2000 ms. The
        // normal-speed length is set to the same value.
        val start = effect.startOnTimelineMs.coerceIn(0L, totalDurationMs)
        val duration = effect.effectDurationMs.coerceAtMost(totalDurationMs - start)
        effect.copy(startOnTimelineMs = start, effectDurationMs = duration, normalSpeedEffectDurationMs = duration)
    }

    fun recalculateEffect(effect: EditorMusicEffect): EditorMusicEffect =
        effect.recalculateEffect(effectsRepository.effects.speedStack)

    val pipVolumeParams: AdvancedAudioVolumeParams
        get() = volumeParamsProvider.provideForVideo(videoRanges, _videoVolume.value ?: 1f, additionalVolume)

    fun hasPipVideos(): Boolean = videoRanges.any { it.pipApplied }

    /**
     * This sends the stored volume to the player again. A null value is ignored by setVideoVolume.
     */
    fun setupInitialVideoVolume() = setVideoVolume(_videoVolume.value)

    fun setAdditionalVideoTrackVolume(volume: Float) {
        // The volume is kept in the range 0..1. It reaches the repository only on
        // saveMusicEffects.
        additionalVolume = volume.coerceIn(0f, 1f)
    }

    /** The volumes the sheet opened with (user scale 0..100); null leaves one as it is. */
    fun discardVolumes(originalVolume: Int?, additionalVolume: Int?) {
        originalVolume?.let { setVideoVolume(it.asSystemAudioVolume()) }
        additionalVolume?.let { setAdditionalVideoTrackVolume(it.asSystemAudioVolume()) }
    }

    /** The video pauses while a volume slider is dragged. */
    fun handleVolumeChanges(isInProgress: Boolean) {
        // Letting go of the slider does not restart the video.
        if (isInProgress) playerStateHelper.play(false)
    }

    fun onCloseMusicEditor() {
        playerStateHelper.play(false)
        // The track player is released. A later setSource builds a new one.
        editMusicPlayer.release()
    }

    fun setVideoPosition(positionMs: Int, pauseVideo: Boolean, fromUser: Boolean) {
        // The position is clamped into the video. Only moves made by the user are sent to the
        // player, because other moves already come from it.
        playerPositionMs = positionMs.toLong().coerceIn(0L, totalDurationMs)
        if (fromUser) playerStateHelper.setTimelinePosition(playerPositionMs, pauseVideo)
    }

    fun availableToAddEffect(): Boolean =
        (effects.count { it.type == MusicEffectType.TRACK } < musicEditorConfig.maxTracks).also {
            if (!it) _effectError.value = Event(MusicEffectError.TrackLimitReachedError)
        }

    /** The track plays from the player's position to its own end or the video's, whichever is first. */
    fun addToTrackList(trackData: TrackData) {
        if (!availableToAddEffect()) return
        // The length read from the file wins. When the extractor gives 0 or less, the track's own
        // durationMs is used.
        val sourceDurationMs = musicDataExtractor.extractDurationMs(trackData.localUri).takeIf { it > 0 } ?: trackData.durationMs
        // Take a 180000 ms source picked from 30000 ms, a 60000 ms video and the player at 20000
        // ms: min(150000, 40000) gives 40000 ms. Anything under minAudioDurationMs posts
        // InvalidDurationError and adds nothing.
        val durationMs = minOf(sourceDurationMs - trackData.fromMs, totalDurationMs - playerPositionMs)
        if (durationMs < musicEditorConfig.minAudioDurationMs) {
            _effectError.value = Event(EffectError.InvalidDurationError)
            return
        }
        // The new track gets a fresh random uuid, full volume, no equalizer, no fade and the first
        // free timeline row. add then lists it and selects it.
        add(
            EditorMusicEffect(
                uuid = ParcelUuid(UUID.randomUUID()), sourceUri = trackData.localUri, effectDurationMs = durationMs,
                startOnSourceMs = trackData.fromMs, startOnTimelineMs = playerPositionMs, volume = 1f,
                timelineIndex = freeTimelineIndex(playerPositionMs, durationMs), playUri = trackData.localUri, sourceDurationMs = sourceDurationMs,
                equalizerEffect = null, fadeEffect = FadeEffect.EMPTY, sourceTitle = trackData.title,
                normalSpeedEffectDurationMs = durationMs,
                waveData = musicDataExtractor.extractRawData(trackData.localUri, true),
                type = MusicEffectType.TRACK, sourceArtist = trackData.artist,
                coverUrl = trackData.coverUrl.orEmpty(), sourceTrackUrl = trackData.sourceUrl.orEmpty(),
            )
        )
    }

    fun changeEffectSelection(effect: EditorMusicEffect?) {
        // The effect is looked up by uuid, so the selection is always the list's own copy. An
        // effect that is not in the list clears the selection to null.
        select(effect?.let { effects.find { e -> e.uuid == it.uuid } })
    }

    fun deleteSelectedEffect() {
        val selected = selectedEffect.value ?: return
        // The list drops the effect with the selected uuid. selectedEffect is then set to null
        // directly, which leaves musicTrimmerData at its last value.
        publish(effects.filterNot { it.uuid == selected.uuid })
        selectedEffect.value = null
    }

    /** Volume of the selected track, 0..1. */
    fun updateSelectedTrackVolume(volume: Float) = updateSelected { it.copy(volume = volume.coerceIn(0f, 1f)) }

    /** Each fade takes at most half the track. */
    fun updateSelectedTrackFadeIn(durationMs: Int) = updateSelected {
        // For a 6000 ms track, a 4000 ms request becomes 3000 ms. A negative request becomes 0.
        it.copy(fadeEffect = it.fadeEffect.copy(fadeInDurationMs = durationMs.toLong().coerceIn(0L, it.effectDurationMs / 2)))
    }

    fun updateSelectedTrackFadeOut(durationMs: Int) = updateSelected {
        // The fade-out follows the same half-length limit as the fade-in.
        it.copy(fadeEffect = it.fadeEffect.copy(fadeOutDurationMs = durationMs.toLong().coerceIn(0L, it.effectDurationMs / 2)))
    }

    /** The track sheet's range (parts of the source) plays in a loop and shows its times. */
    fun onEditableTrackRangeChanged(range: Range<Float>) {
        val selected = selectedEffect.value ?: return
        // The bounds are parts of the source: 0.25..0.5 of an 8000 ms source gives 2000..4000 ms.
        val msRange = (range.lower * selected.sourceDurationMs).toLong()..(range.upper * selected.sourceDurationMs).toLong()
        _selectedMusicTrackPositionMsRange.value = msRange
        // setRange seeks to the range's start when the current play position falls outside it.
        editMusicPlayer.setRange(msRange)
    }

    fun onEditableTrackCursorPosChanged(progress: Float) {
        // The progress is a part of the source: 0.5 of an 8000 ms source seeks to 4000 ms.
        selectedEffect.value?.let { editMusicPlayer.seekTo((progress * it.sourceDurationMs).toLong()) }
    }

    fun onEditableTrackCursorPosTimeUpdate(progress: Float) {
        // This only updates the time shown. The player does not move.
        selectedEffect.value?.let { _selectedSoundPlayerPosData.value = (progress * it.sourceDurationMs).toLong() }
    }

    /** A position on the source of the selected track as a part of the source. */
    fun calculateProgress(positionMs: Long): Float =
        selectedEffect.value?.let { positionMs.toFloat() / it.sourceDurationMs } ?: 0f

    /** The range, in parts of the source, is at least the shortest voice-over long. */
    fun isEffectDurationCorrect(range: Range<Float>): Boolean {
        val selected = selectedEffect.value ?: return false
        // With an 8000 ms source, 0.40..0.50 spans 800 ms, which is under the 1000 ms default, so
        // the result is false. No selection also gives false.
        return (range.upper - range.lower) * selected.sourceDurationMs >= musicEditorConfig.minVoiceRecordingMs
    }

    /** The selected track plays the range of its source (parts 0..1), cut where the video ends. */
    fun saveTrimmedMusicTrack(range: Range<Float>) = updateSelected {
        // The bounds are clamped so that 0 ≤ lower ≤ upper ≤ 1, which keeps the length from going
        // negative.
        val lower = range.lower.coerceIn(0f, 1f)
        val upper = range.upper.coerceIn(lower, 1f)
        // Take a 200000 ms source trimmed to 0.1..0.3: it starts at 20000 ms and runs 40000 ms. If
        // the track starts at 50000 ms on a 60000 ms video, it is cut to 10000 ms.
        val durationMs = minOf(((upper - lower) * it.sourceDurationMs).toLong(), totalDurationMs - it.startOnTimelineMs)
        it.copy(
            startOnSourceMs = (lower * it.sourceDurationMs).toLong(), effectDurationMs = durationMs,
            normalSpeedEffectDurationMs = durationMs,
            fadeEffect = FadeEffect(minOf(it.fadeEffect.fadeInDurationMs, durationMs / 2), minOf(it.fadeEffect.fadeOutDurationMs, durationMs / 2)),
        )
    }

    /**
     * Plays the selected track through the equalizer's filter graph (a new file beside the voice
     * records); null goes back to the source. A sound the processor cannot read is an error.
     */
    fun applyEqualizerEffect(equalizer: EqualizerEffect?) {
        val selected = selectedEffect.value ?: return
        equalizerJob?.cancel()
        if (equalizer == null) {
            // Going back to the source needs no render, so it is applied at once after the running
            // render is cancelled.
            updateSelected { it.copy(playUri = it.sourceUri, equalizerEffect = null) }
            return
        }
        equalizerJob = viewModelScope.launch {
            // The file name is built from the track's uuid and the graph's hash. Each track and
            // graph pair gets its own file, and picking the same pair again writes the same file.
            val dest = File(context.filesDir, "equalizer/${selected.uuid}_${equalizer.filterGraph.hashCode()}.wav")
            // The render runs off the main thread. The result is applied back on the scope's main
            // context.
            val done = withContext(CoroutineDispatcherProvider.IO) {
                audioProcessor.applyFilterGraph(selected.sourceUri, equalizer.filterGraph, dest)
            }
            if (done) {
                // The update uses the uuid captured at launch, so the render lands on its own
                // track even if the selection has moved on meanwhile.
                update(selected.uuid) { it.copy(playUri = Uri.fromFile(dest), equalizerEffect = equalizer) }
            } else {
                // A failed render leaves the track as it was and posts VoiceEffectError.
                _effectError.value = Event(MusicEffectError.VoiceEffectError)
            }
        }
    }

    fun cancelApplyingEqualizerEffect() {
        equalizerJob?.cancel()
    }

    fun setViewState(state: MusicEditorViewState) {
        _viewState.value = state
    }

    fun handleOpenVoiceRecording() {
        // postValue lets a recorder error arrive from any thread.
        voiceRecorder.prepare(object : VoiceRecorderErrorListener {
            override fun onError(throwable: Throwable) {
                _effectError.postValue(Event(MusicEffectError.VoiceRecordingError))
            }
        })
        _viewState.value = MusicEditorViewState.START_VOICE_RECORDING
    }

    /** Records from the player's position until stopped or until the video ends. */
    fun startApplyingVoiceRecording() {
        recordingStartMs = playerPositionMs
        // The take may last at most until the video ends: starting at 45000 ms in a 60000 ms video
        // leaves 15000 ms.
        val maxDurationMs = totalDurationMs - recordingStartMs
        _applyingVoiceRecording.value = Event(VoiceRecordingState(true, recordingStartMs))
        // The video plays during the take, so the voice lines up with it.
        playerStateHelper.play(true)
        recordingThread = Thread {
            // At the end of the video the take stops by itself.
            voiceRecorder.startRecording(maxDurationMs) {
                // The auto-stop is moved to the main thread, where stopApplyingVoiceRecording and
                // the LiveData writes must run.
                viewModelScope.launch(CoroutineDispatcherProvider.Main) {
                    if (recordingThread != null) stopApplyingVoiceRecording()
                }
            }
        }.apply { start() }
    }

    /** The take becomes a voice-over on the timeline, unless it is shorter than the minimum. */
    fun stopApplyingVoiceRecording() {
        // Stopped again until the thread ends: a stop that comes before the recorder started
        // reading would otherwise be lost.
        recordingThread?.let { thread ->
            while (thread.isAlive) {
                voiceRecorder.stopRecording()
                // Each round waits up to STOP_WAIT_MS for the thread, then asks the recorder to
                // stop again.
                thread.join(STOP_WAIT_MS)
            }
        }
        // Clearing this tells a late auto-stop that the take has already ended.
        recordingThread = null
        playerStateHelper.play(false)
        val pcm = voiceRecorder.recordedBytesArray
        // The code assumes 2 bytes per sample for each channel. At 44100 Hz mono, 88200 bytes give
        // 88200 × 1000 / 88200 = 1000 ms.
        val durationMs = pcm.size * 1000L / (voiceRecorder.sampleRate * voiceRecorder.channels * 2)
        _applyingVoiceRecording.value = Event(VoiceRecordingState(false, recordingStartMs + durationMs))
        _viewState.value = MusicEditorViewState.STOP_VOICE_RECORDING
        // The take is sent as stopped in any case. A short take is only reported: no WAV file is
        // written and nothing is added.
        if (durationMs < musicEditorConfig.minVoiceRecordingMs) {
            _effectError.value = Event(MusicEffectError.InvalidVoiceRecordingDurationError)
            return
        }
        val file = voiceRecorder.recordingFile
        // The raw PCM is wrapped with its channel count and sample rate, so the file can be played
        // like a track.
        WavWriter.makeWav(file, pcm, voiceRecorder.channels, voiceRecorder.sampleRate)
        val uri = Uri.fromFile(file)
        // A voice-over uses its whole recording, so it starts at 0 on its source and the source's
        // length equals the take's.
        add(
            EditorMusicEffect(
                uuid = ParcelUuid(UUID.randomUUID()), sourceUri = uri, effectDurationMs = durationMs, startOnSourceMs = 0L,
                startOnTimelineMs = recordingStartMs, volume = 1f, timelineIndex = freeTimelineIndex(recordingStartMs, durationMs), playUri = uri,
                sourceDurationMs = durationMs, equalizerEffect = null, fadeEffect = FadeEffect.EMPTY,
                sourceTitle = file.nameWithoutExtension, normalSpeedEffectDurationMs = durationMs,
                waveData = voiceRecorder.soundRawData, type = MusicEffectType.VOICE,
            )
        )
    }

    /** Drops the last take so that a new one can be recorded. */
    fun resetVoiceRecording() {
        // Only a selected voice-over is dropped. With anything else selected, nothing happens.
        val take = selectedEffect.value?.takeIf { it.type == MusicEffectType.VOICE } ?: return
        deleteSelectedEffect()
        // The file is deleted only if no saved effect uses it, so a take that was saved earlier
        // stays on disk.
        if (savedEffects.none { it.sourceUri == take.sourceUri }) File(take.sourceUri.path.orEmpty()).delete()
        // The recorder is prepared again and the screen goes back to the start state for a new
        // take.
        handleOpenVoiceRecording()
    }

    fun onVoiceRecordingDone() {
        voiceRecorder.release()
        _viewState.value = MusicEditorViewState.EDIT_MUSIC
    }

    fun setVideoVolume(volume: Float?) {
        // A null volume is ignored. Other values are clamped to 0..1 before they reach the
        // LiveData and the player.
        val value = volume?.coerceIn(0f, 1f) ?: return
        _videoVolume.value = value
        playerStateHelper.setVideoVolume(value)
    }

    /**
     * Lists are compared item by item, so any copy with a changed field counts as a change.
     */
    fun containsChanges(): Boolean = effects != savedEffects || _videoVolume.value != savedVideoVolume

    /**
     * The editor's effects take the tracks, voice-overs and video volume; the session, which the
     * editor restores its effects from, takes the tracks and voice-overs too.
     */
    fun saveMusicEffects() {
        // The same list goes to the repository and to the session.
        effectsRepository.musicEffects = effects
        sessionProvider.setMusicEffects(effects)
        effectsRepository.originalVideoVolume = _videoVolume.value ?: 1f
        effectsRepository.additionalAudioVolume = additionalVolume
        // The saved baseline moves to what was just stored, so containsChanges is false until the
        // next edit.
        savedEffects = effects
        savedVideoVolume = _videoVolume.value ?: 1f
    }

    fun discardChanges() {
        // The saved list goes through publish, so the player also drops unsaved tracks.
        publish(savedEffects)
        setVideoVolume(savedVideoVolume)
    }

    fun release() {
        voiceRecorder.release()
        // A render still running is cancelled with the rest, so it cannot write to a cleared view
        // model.
        equalizerJob?.cancel()
        editMusicPlayer.release()
    }

    /**
     * This returns the first row, below musicTimelineCount, that has no overlapping effect on it;
     * spans are start inclusive and end exclusive. Take a row-0 effect at 0..5000 ms: a new one at
     * 4000 ms lasting 2000 ms overlaps it and goes to row 1. One at 5000 ms fits row 0. When every
     * row overlaps, the result is the number of effects.
     */
    private fun freeTimelineIndex(startMs: Long, durationMs: Long): Int =
        (0 until musicEditorConfig.musicTimelineCount).firstOrNull { index ->
            effects.none { it.timelineIndex == index && startMs < it.startOnTimelineMs + it.effectDurationMs && it.startOnTimelineMs < startMs + durationMs }
        } ?: effects.size

    private fun add(effect: EditorMusicEffect) {
        publish(effects + effect)
        // A new effect is selected at once, so the sheets that act on the selection open on it.
        select(effect)
    }

    private fun select(effect: EditorMusicEffect?) {
        selectedEffect.value = effect
        // The trimmer data is refreshed only for a non-null selection. Clearing the selection
        // keeps the last trimmer data.
        effect?.let { _musicTrimmerData.value = MusicTrimmerData(it.fadeEffect, it.effectDurationMs, it.volume) }
    }

    private fun updateSelected(block: (EditorMusicEffect) -> EditorMusicEffect) {
        // With nothing selected, nothing changes.
        selectedEffect.value?.let { update(it.uuid, block) }
    }

    private fun update(uuid: ParcelUuid, block: (EditorMusicEffect) -> EditorMusicEffect) {
        // The list is copied with only the matching item replaced, so observers always see a new
        // list.
        val updated = effects.map { if (it.uuid == uuid) block(it) else it }
        publish(updated)
        // Only when the updated item is the selected one is the selection moved to the new copy.
        // Otherwise it would keep the old values.
        if (selectedEffect.value?.uuid == uuid) select(updated.find { it.uuid == uuid })
    }

    private fun publish(list: List<EditorMusicEffect>) {
        _effectListData.value = list
        // The player gets each new list, so what plays matches what is shown.
        playerStateHelper.setMusicEffects(list)
    }

    private companion object {
        /**
         * This is how long each stop round waits for the recording thread to end before asking
         * again.
         */
        const val STOP_WAIT_MS = 50L
    }
}
