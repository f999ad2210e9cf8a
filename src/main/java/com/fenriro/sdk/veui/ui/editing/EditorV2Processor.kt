package com.fenriro.sdk.veui.ui.editing

import android.content.Context
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelUuid
import android.util.Size
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.WindowBundle
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.domain.debugPrettyForm
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.byDrawType
import com.fenriro.sdk.ve.effects.inRange
import com.fenriro.sdk.ve.effects.startsFrom
import com.fenriro.sdk.ve.effects.uuidsSet
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.transitions.EmptyTransitionEffectProvider
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectPlaybackParams
import com.fenriro.sdk.veui.domain.effects.AddAudioButtonEffect
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.ext.changeDurationAndPosition
import com.fenriro.sdk.veui.ext.changeTimeBundles
import com.fenriro.sdk.veui.ext.debugPretty
import com.fenriro.sdk.veui.ext.drawTypeOf
import com.fenriro.sdk.veui.ext.maxTimelineIndex
import java.util.SortedSet
import java.util.UUID
import kotlin.math.abs

object EditorV2Processor {

    private const val TAG = "VEV2Processor"

    private const val TIME_OFFSET_IN_SAME_TIMELINE = 60L

    const val VISIBLE_TIMELINE_COUNT = 2
    private var _timelineCount = VISIBLE_TIMELINE_COUNT

    /**
     * This is shared object state. Every position-to-bundle and window lookup below reads it, so
     * it must describe the current playlist before any handle method runs.
     */
    var durationHelper: DurationHelper = DurationHelper()

    val timelineCount: Int
        get() = _timelineCount

    /**
     * Inits processor with duration helper and the restored timeline count.
     */
    fun setup(helper: DurationHelper, maxRestoredTimelineIndex: Int) {
        SdkLogger.debugInternal(TAG, "setup maxRestoredTimelineIndex = $maxRestoredTimelineIndex")
        durationHelper = helper
        // The restored value is clamped to at least VISIBLE_TIMELINE_COUNT.
        setTimelineCount(maxRestoredTimelineIndex)
    }

    /**
     * Resets the timeline count to the visible default.
     */
    fun clear() {
        SdkLogger.debugInternal(TAG, "Clear")
        setTimelineCount(VISIBLE_TIMELINE_COUNT)
    }

    /**
     * Recalculates time bundles of effects after a video has been split.
     *
     * @param allEffects All current effects before the split
     * @return Data class with effects whose time bundles have changed
     */
    fun handleSplitVideo(allEffects: List<TimedEffect>): EffectChangesResult {
        val correctedEffects = mutableListOf<TimedEffect>()
        val deletedEffects = mutableListOf<TimedEffect>()
        allEffects.forEach { effect ->
            val endOnTimelineMs = effect.startOnTimelineMs + effect.effectDurationMs
            // The Long position is narrowed to Int before lookup, so positions are limited to the
            // Int range of milliseconds.
            val endInVideoTimeBundle = durationHelper.getTimeBundleFromTotalPosition(endOnTimelineMs.toInt())
            val updatedEffect = effect.changeTimeBundles(durationHelper, endInVideoTimeBundle, endOnTimelineMs)
            // Only effects whose recalculated bundles differ are reported.
            if (effect != updatedEffect) {
                correctedEffects.add(updatedEffect)
            }
        }
        return EffectChangesResult(correctedEffects, deletedEffects.uuidsSet())
    }

    /**
     * Updates all effects with the changes caused by adding video records after the given [fromIndex].
     * Every object effect placed after [fromIndex] is moved [addedDurationMs] forward.
     */
    fun handleAddVideoList(
        fromIndex: Int,
        allVideos: List<VideoRecordRange>,
        addedDurationMs: Long,
        allEffects: List<TimedEffect>
    ): EffectChangesResult {
        val correctedEffects = mutableListOf<TimedEffect>()
        allEffects.forEach { effect ->
            when (effect) {
                is AddAudioButtonEffect -> {
                    // The button is always re-emitted, spanning the whole new playlist, even if
                    // its duration did not change.
                    correctedEffects.add(effect.copy(effectDurationMs = allVideos.calculateDuration()))
                }
                is EditorMusicEffect -> {
                    // Music grows by the added duration but never beyond its source length. For
                    // example, a source of 10000, an effect of 6000 and 5000 added give 10000.
                    // Only the effect duration is set to the capped value.
                    val correctedDuration = minOf(
                        effect.sourceDurationMs,
                        effect.effectDurationMs + addedDurationMs
                    )
                    correctedEffects.add(
                        effect.copy(
                            effectDurationMs = correctedDuration,
                            sourceDurationMs = effect.sourceDurationMs
                        )
                    )
                }
                is VisualTimedEffect -> {
                    // Timeline positions stay as they are. Only the start and end bundles are
                    // resolved again against durationHelper, so it must already include the added
                    // videos.
                    val startOnTimelineMs = effect.startTotal
                    val endOnTimelineMs = effect.endTotal
                    val startRecordIdAndTimeOffset = durationHelper.getTimeBundleFromTotalPosition(effect.startTotal)
                    val endRecordIdAndTimeOffset = durationHelper.getTimeBundleFromTotalPosition(effect.endTotal)
                    val updatedEffect = effect.createCopyWithParams(
                        startTotal = startOnTimelineMs,
                        startTimeBundle = startRecordIdAndTimeOffset,
                        endTotal = endOnTimelineMs,
                        endTimeBundle = endRecordIdAndTimeOffset
                    )
                    if (updatedEffect != effect) {
                        correctedEffects.add(updatedEffect)
                    }
                }
                is ObjectEffect -> {
                    val windowIndex = durationHelper.findWindowByPosition(effect.startOnTimelineMs.toInt())
                    // Only effects starting in a window strictly after fromIndex are shifted.
                    // Other ObjectEffect subclasses map to null and stay unchanged.
                    if (windowIndex > fromIndex) {
                        val updatedEffect: ObjectEffect? = when (effect) {
                            is ObjectEffect.StickerEffect -> effect.copy(startOnTimelineMs = effect.startOnTimelineMs + addedDurationMs)
                            is ObjectEffect.TextEffect -> effect.copy(startOnTimelineMs = effect.startOnTimelineMs + addedDurationMs)
                            is ObjectEffect.BlurEffect -> effect.copy(startOnTimelineMs = effect.startOnTimelineMs + addedDurationMs)
                            else -> null
                        }
                        if (updatedEffect != null && updatedEffect != effect) {
                            correctedEffects.add(updatedEffect)
                        }
                    }
                }
            }
        }
        return EffectChangesResult(correctedEffects, emptySet())
    }

    /**
     * Updates effects after [video] has been changed in the playlist.
     * If playFromMs of the video did not change (e.g. the playback speed changed), the playlist is rebuilt
     * with the updated [video] and all effects are trimmed from the end to its total duration.
     * If playFromMs increased, effects starting on or before the video are shortened.
     * If playFromMs decreased, effects attached to the video are shifted.
     * Effects shorter than the minimal duration are deleted.
     */
    fun handleUpdateVideo(
        allVideos: List<VideoRecordRange>,
        video: VideoRecordRange,
        allEffects: List<TimedEffect>
    ): EffectChangesResult {
        // Calculate the index of the video record from the playlist video in order
        // to find its corresponding video record in timeline
        val index = allVideos.indexOfFirst { video.mediaId == it.mediaId }
        // A video not found in the playlist yields an empty result, with no updates and no
        // deletes.
        if (index == -1) {
            return EffectChangesResult(emptyList(), emptySet())
        }
        val updateEffects = mutableListOf<TimedEffect>()
        val deleteEffects = mutableListOf<TimedEffect>()
        // Get the matched video record
        val videoInTimeline = allVideos.first { video.mediaId == it.mediaId }
        // playFromMs is unchanged, so only the playback length of this video changed. Effects are
        // therefore cut to the total duration of the playlist rebuilt with the new record.
        if (video.playFromMs == videoInTimeline.playFromMs) {
            // Build the playlist with the updated video
            val closeVideos = ArrayList<VideoRecordRange>(allVideos.size)
            allVideos.forEach { v ->
                if (v.mediaId == video.mediaId) {
                    closeVideos.add(video)
                } else {
                    closeVideos.add(v)
                }
            }
            // Trim all effects from the end of the timeline
            val correctedEffects = trimEffectsFromEnd(
                allEffects,
                closeVideos.calculateDuration()
            )
            correctedEffects.forEach { effect ->
                if (effect.effectDurationMs < 500L) {
                    deleteEffects.add(effect)
                } else {
                    updateEffects.add(effect)
                }
            }
        } else if (video.playFromMs > videoInTimeline.playFromMs) {
            val trimDuration = video.playFromMs - videoInTimeline.playFromMs
            val fromVideoIndex = index
            // Only effects whose start lies in the updated video's window or an earlier one are
            // considered here.
            val lastChildEffects = allEffects.filter { effect ->
                durationHelper.getTimeBundleFromTotalPosition(effect.startOnTimelineMs.toInt()).window <= fromVideoIndex
            }
            lastChildEffects.forEach { effect ->
                val currentDuration = effect.effectDurationMs
                // Decrease effect duration by the amount exceeding the trimmed duration
                val newDuration = minOf(currentDuration, allVideos.calculateDuration() - trimDuration)
                val durationDelta = abs(newDuration - currentDuration)
                val newPosition = if (durationDelta > 0L) -effect.startOnTimelineMs else 0L
                val updatedEffect = effect.changeDurationAndPosition(
                    durationDelta,
                    newPosition,
                    durationHelper
                )
                if (updatedEffect.effectDurationMs < 500L) {
                    deleteEffects.add(updatedEffect)
                } else {
                    updateEffects.add(updatedEffect)
                }
            }
        } else {
            val videoUuidToEffectsMap = allVideos.buildVideoUuidToEffectsMap(allEffects)
            val videoEffects = videoUuidToEffectsMap[video.mediaId].orEmpty()
            val trimDuration = videoInTimeline.playFromMs - video.playFromMs
            // playFromMs decreased, so the shift is positive. For example, going from 2000 to 500
            // moves every effect attached to this video by 1500 ms.
            val newPosition = trimDuration
            // Destructuring takes the effect, the first component of Data. offsetFromStartOfVideo
            // is not used.
            val correctedEffects = videoEffects.map { (effect) ->
                effect.changeDurationAndPosition(0L, newPosition, durationHelper)
            }
            updateEffects.addAll(correctedEffects)
        }
        return EffectChangesResult(updateEffects, deleteEffects.uuidsSet())
    }

    /**
     * Updates all effects with the changes caused by deleting of [video].
     * Effects attached to the deleted video are deleted, effects ending beyond the new total duration
     * are recalculated.
     */
    fun handleDeleteVideo(
        allVideos: List<VideoRecordRange>,
        video: VideoRecordRange,
        allEffects: List<TimedEffect>
    ): EffectChangesResult {
        val position = allVideos.indexOfFirst { video.mediaId == it.mediaId }
        if (position < 0) {
            SdkLogger.warning(TAG, "Deleted video is not in the video playlist!")
            return EffectChangesResult(emptyList(), emptySet())
        }

        val updateEffects = mutableListOf<TimedEffect>()
        val deleteEffects = mutableListOf<TimedEffect>()
        val videoUuidToEffectsMap: Map<ParcelUuid, List<Data>> =
            allVideos.buildVideoUuidToEffectsMap(allEffects)
        val dataFromVideoUuidToEffectsMap =
            videoUuidToEffectsMap.mapValues { data ->
                data.value.map { it.effect }
            }

        val effectsAttachedToDeletedVideo: List<TimedEffect>? =
            dataFromVideoUuidToEffectsMap[video.mediaId]
        // An effect belongs to the video its start falls in, so every effect starting inside the
        // deleted video is deleted, whatever its length.
        if (effectsAttachedToDeletedVideo != null) {
            deleteEffects.addAll(effectsAttachedToDeletedVideo)
        }
        val playlistAfterDeleted =
            allVideos.filter { playlistVideo -> playlistVideo.mediaId != video.mediaId }
        val durationAfterDeleted = playlistAfterDeleted.calculateDuration()
        playlistAfterDeleted.forEach { playlistVideo ->
            val effectsAttachedToVideo = dataFromVideoUuidToEffectsMap[playlistVideo.mediaId]
            effectsAttachedToVideo?.forEach { effect ->
                val endTimeOnTimelineMs = effect.startOnTimelineMs + effect.effectDurationMs
                // Need to recalculate only those effects which end time is ahead on total duration
                if (endTimeOnTimelineMs > durationAfterDeleted) {
                    val window = durationHelper.findWindowByPosition(
                        effect.startOnTimelineMs.toInt()
                    )
                    // The window is looked up on durationHelper as it stands. Effects starting in
                    // windows before the deleted video keep their place, and the rest move back by
                    // the deleted video's playback duration.
                    val offset: Long = if (window < position) {
                        // Effect stays on that video
                        0L
                    } else {
                        // Effect should move on the duration of the deleted video
                        -video.providePlaybackDurationMs()
                    }
                    val delta =
                        abs(minOf(0L, durationAfterDeleted - (endTimeOnTimelineMs + offset)))
                    // Recalculate the MAX duration of the corresponding effect to fit existing videos
                    val updatedEffect =
                        effect.changeDurationAndPosition(delta, offset, durationHelper)
                    updateEffects.add(updatedEffect)
                }
            }
        }
        return EffectChangesResult(updateEffects, deleteEffects.uuidsSet())
    }

    /**
     * Creates [TransitionData] objects based on provided video records and effects
     * knowing that all transitions represented with [VisualTimedEffect]
     * and with [com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable]
     */
    fun restoreTransitions(
        videos: List<VideoRecordRange>,
        effects: List<TimedEffect>,
        editorEffects: EditorEffects
    ): List<TransitionData> {
        // A transition needs at least two videos.
        if (videos.size <= 1) return emptyList()
        return effects.filterIsInstance<VisualTimedEffect>()
            // We are interested only in transitions
            .filter { it.drawable is BaseTransitionEffectDrawable }
            .mapNotNull { transition ->
                if (transition.drawable is BaseTransitionEffectDrawable) {
                    // Providers are matched by the simple class name of the drawable. With no
                    // match, EmptyTransitionEffectProvider is used.
                    val provider = editorEffects.transitions.firstOrNull { it.clazz.simpleName == transition.drawable::class.simpleName }
                    // If no predefined provider matches, an empty provider is used
                    if (transition.startWindow < videos.size && transition.endWindow < videos.size) {
                        TransitionData(
                            videos[transition.startWindow].mediaId,
                            videos[transition.endWindow].mediaId,
                            true,
                            provider ?: EmptyTransitionEffectProvider(),
                            transition.uri,
                        )
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
    }

    /**
     * Creates a new instance of copy of [AddAudioButtonEffect] based on input parameters
     */
    fun invalidatePredefinedEffect(
        videos: List<VideoRecordRange>,
        effects: List<TimedEffect>
    ): AddAudioButtonEffect? {
        // Only the first AddAudioButtonEffect is updated. null means the list has none.
        return effects.find { effect ->
            effect is AddAudioButtonEffect
        }?.let { button ->
            val duration = videos.calculateDuration()
            SdkLogger.debug(TAG, "invalidatePredefinedEffect new duration = $duration")
            (button as AddAudioButtonEffect).copy(effectDurationMs = duration)
        }
    }

    /**
     * Maps a timed effect into [EffectPlaybackParams] derived from the effect position on the timeline.
     */
    /** @suppress */
    internal fun fromEffect(effect: TimedEffect): EffectPlaybackParams {
        // The start and end are narrowed to Int and reported both as Long positions and as Int
        // offsets.
        val start = effect.startOnTimelineMs.toInt()
        val startTime = durationHelper.getTimeBundleFromTotalPosition(start)
        val end = (effect.startOnTimelineMs + effect.effectDurationMs).toInt()
        val endTime = durationHelper.getTimeBundleFromTotalPosition(end)
        val index = effect.timelineIndex
        return EffectPlaybackParams(
            index,
            startTime,
            endTime,
            start.toLong(),
            end.toLong(),
            start,
            end,
            null,
        ).also { params ->
            SdkLogger.debugInternal(TAG, "fromEffect = $params, ${effect.debugPretty()}")
        }
    }

    /**
     * Builds [EffectPlaybackParams] for an effect based on the current playback state.
     *
     * It selects an available playback range that is long enough for the effect, resolves the
     * target timeline index (unless one is already assigned), and prepares start/end time bundles
     * used to apply the effect.
     *
     * If there is no sufficient playable range, the method returns null.
     */
    /** @suppress */
    internal fun createEffectPlaybackParams(
        videos: List<VideoRecordRange>,
        visibleEffects: List<TimedEffect>,
        effect: Effect,
        editableEffect: TimedEffect?,
        playerPositionMs: Long,
        transitionVideoRecord: VideoRecordRange?,
    ): EffectPlaybackParams? {
        val effectType = effect.typeId
        // Identify available duration from current position. The duration size depends on windows and previously
        // added effect to the same window so max available played duration should be calculated
        val values = if (editableEffect != null) {
            // An edited effect keeps its own start, duration and timeline instead of searching for
            // a new cell.
            TimelineCell(
                editableEffect.startOnTimelineMs,
                editableEffect.effectDurationMs,
                editableEffect.timelineIndex
            )
        } else {
            obtainStartAndDurationPlaybackValues(
                visibleEffects,
                effectType,
                videos,
                playerPositionMs,
                transitionVideoRecord
            )
        }
        // If no cell of at least 500 ms was found, no params are built.
        values ?: return null // Too small availableDuration to play the effect
        val startEffectPosition = values.startMs
        val availableDuration = values.durationMs
        var availableTimelineIndex =
            if (editableEffect != null) {
                editableEffect.timelineIndex
            } else {
                // Timeline index priority: the editable effect's own index, then the index chosen
                // for the cell, then 0 for type 2007, then the first free timeline.
                values.timelineIndex ?: if (effectType == 2007) {
                    // Transition effect is attached to the first timeline
                    0
                } else {
                    // Effect can be added to a first available timeline
                    findAvailableTimelineIndex(visibleEffects)
                }
            }
        val endEffectPosition = startEffectPosition + availableDuration
        val startEffectTimeId: TimeBundle
        val startEffectTimeOffset: Int
        val endEffectTimeId: TimeBundle
        val endEffectTimeOffset: Int
        if (effectType == 2007) {
            val drawable =
                effect.provider?.provide() as? BaseTransitionEffectDrawable
            // Without a transition drawable, the type 2007 cell is used as is, like any other
            // effect.
            if (drawable == null) {
                startEffectTimeOffset = startEffectPosition.toInt()
                endEffectTimeOffset = endEffectPosition.toInt()
                startEffectTimeId =
                    durationHelper.getTimeBundleFromTotalPosition(startEffectTimeOffset)
                endEffectTimeId = durationHelper.getTimeBundleFromTotalPosition(endEffectTimeOffset)
            } else {
                // Transition displays in the middle of two windows, the middle depends on the transition duration
                val transitionDuration = (drawable.durationSec * 1000).toInt()
                val halfTransitionDuration = transitionDuration / 2
                val offsetFromStartWindow = startEffectPosition.toInt()
                val startWindowIndex =
                    durationHelper.getTimeBundleFromTotalPosition(offsetFromStartWindow).window
                val endWindowIndex = startWindowIndex + 1
                // Cell duration halved, minus half the transition, puts the transition in the
                // middle of the cell. With the 3000 ms cell from findStartTransitionTime and a
                // 1000 ms transition: 1500 - 500 = 1000, so the transition runs from window end -
                // 500 to window end + 500, centred on the boundary between the two windows.
                val timeForStartToMiddle =
                    ((endEffectPosition - startEffectPosition) / 2).toInt() - halfTransitionDuration
                val startWindowDuration = (transitionVideoRecord?.durationMs ?: 0L).toInt()
                startEffectTimeOffset =
                    offsetFromStartWindow + timeForStartToMiddle
                // The start bundle lies in the start window, half a transition before that
                // record's end. The end bundle lies half a transition into the next window. With a
                // null transitionVideoRecord the record duration is taken as 0.
                startEffectTimeId =
                    TimeBundle(startWindowIndex, startWindowDuration - halfTransitionDuration)
                endEffectTimeId =
                    TimeBundle(endWindowIndex, halfTransitionDuration)
                endEffectTimeOffset = startEffectTimeOffset + transitionDuration
            }
        } else {
            startEffectTimeOffset = startEffectPosition.toInt()
            endEffectTimeOffset = endEffectPosition.toInt()
            startEffectTimeId = durationHelper.getTimeBundleFromTotalPosition(startEffectTimeOffset)
            endEffectTimeId = durationHelper.getTimeBundleFromTotalPosition(endEffectTimeOffset)
        }
        return EffectPlaybackParams(
            availableTimelineIndex,
            startEffectTimeId,
            endEffectTimeId,
            startEffectPosition,
            endEffectPosition,
            startEffectTimeOffset,
            endEffectTimeOffset,
            transitionVideoRecord,
        ).also { params ->
            SdkLogger.debugInternal(
                TAG,
                "createPlayRangeParams = $params, type = $effectType, playerPositionMs = $playerPositionMs, transition = ${transitionVideoRecord?.debugPrettyForm()}"
            )
        }
    }

    /**
     * This method finds a timeline with the max index and increases counter to cover it
     * @return a new count of timelines
     */
    /** @suppress */
    internal fun invalidateTimelineCount(effects: List<TimedEffect>): Int {
        // An empty list gives VISIBLE_TIMELINE_COUNT. The returned value is not clamped: for a
        // single effect at index 0 it returns 1 while the stored count becomes 2.
        val nextTimeLineCount = effects.maxOfOrNull { it.timelineIndex + 1 } ?: VISIBLE_TIMELINE_COUNT
        setTimelineCount(nextTimeLineCount)
        return nextTimeLineCount
    }

    /** @suppress */
    fun calculateCaptionsTimelineIndex(effects: List<TimedEffect>): Int =
        effects.find { it.isCaptionEffect() }?.timelineIndex
            ?: effects.maxOfOrNull { it.timelineIndex + 1 } ?: 0

    /**
     * Method tries to return not taken by the effects timeline index.
     * @return the first available timeline index or the current timeline count
     */
    /** @suppress */
    internal fun findAvailableTimelineIndex(effects: List<TimedEffect>): Int {
        val availableTimelineIndices = findAvailableTimelineIndices(effects)
        // When every checked index is taken, this falls back to the current count.
        return availableTimelineIndices.firstOrNull() ?: _timelineCount
    }

    /**
     * Method calculates duration of the audio effect at the specific timeline and for the new start position:
     * finds the nearest effect from timeline and compares it with the total duration of the timeline
     * @return duration of the audio effect
     */
    /** @suppress */
    fun calculateAudioEffectDuration(
        effects: List<TimedEffect>,
        timelineIndex: Int,
        selectedEffectUuid: ParcelUuid?,
        playerPositionMs: Long,
        totalAudioDurationMs: Long,
    ): Long {
        val effectsAtTimeline =
            effects.filter {
                // The selected effect is excluded so it does not limit its own length.
                it.uuid != selectedEffectUuid &&
                    it.timelineIndex == timelineIndex &&
                    it.startOnTimelineMs >= playerPositionMs
            }
        // The audio runs until the next effect on the same timeline, its own length, or the end of
        // the video, whichever is first. For example, with the player at 2000, the next effect at
        // 5000, audio of 10000 and a total of 8000, the result is 3000.
        return minOf(
            effectsAtTimeline
                .minByOrNull { it.startOnTimelineMs }
                ?.startOnTimelineMs
                ?.takeIf { it != 0L }
                ?.let { minOf(it - playerPositionMs, totalAudioDurationMs) } ?: totalAudioDurationMs,
            durationHelper.totalDuration - playerPositionMs, // Actual duration of music cannot be longer than actual duration of video
        )
    }

    /**
     * Method trims effects from the end based on the [limit].
     * Effects ending before the [limit] keep their duration, except audio effects.
     * @return all effects with recalculated durations
     */
    fun trimEffectsFromEnd(
        effects: List<TimedEffect>,
        limit: Long
    ): List<TimedEffect> {
        SdkLogger.debugInternal(TAG, "trimEffectsFromEnd = $limit")
        // A non-positive limit leaves every effect unchanged.
        if (limit <= 0L) {
            return effects
        }
        // For effects ending past the limit, the duration shrinks by the overshoot and the start
        // stays. For example, a start of 4000, a duration of 6000 and a limit of 8000 cut 2000,
        // leaving 4000. Music and the audio button always take this path, with a negative delta
        // when they end before the limit.
        return effects.mapNotNull { effect ->
            val effectEndPoint = effect.startOnTimelineMs + effect.effectDurationMs
            if (effectEndPoint <= limit &&
                effect !is AddAudioButtonEffect &&
                effect !is EditorMusicEffect
            ) {
                effect.changeDurationAndPosition(0L, 0L, durationHelper = durationHelper)
            } else {
                val endPosition = effectEndPoint - limit
                effect.changeDurationAndPosition(endPosition, 0L, durationHelper = durationHelper) // Effect stays the same only duration decreases
            }
        }
    }

    fun mergeEffects(currentList: List<TimedEffect>, newList: List<TimedEffect>): List<TimedEffect> {
        if (newList.isEmpty()) {
            return currentList
        }
        // A larger newList is rejected and currentList is returned unchanged.
        if (newList.size > currentList.size) {
            SdkLogger.warning(TAG, "Cannot merge effects: new list is bigger than current!")
            return currentList
        }
        // The result keeps the order and size of currentList. Effects only in newList are dropped,
        // and for a duplicate uuid the first match in newList wins.
        return currentList.mapNotNull { effectFromCurrentList ->
            val effectFromNewList = newList.find { it.uuid == effectFromCurrentList.uuid }
            effectFromNewList ?: effectFromCurrentList
        }
    }

    /**
     * This method determines whether to add predefined effects (e.g., Add Audio button) to the provided list.
     * If the list is empty, predefined effects are added unless [forbidPredefined] is set.
     * If the list contains only VisualTimedEffect objects with transition drawables, predefined effects are added.
     * Otherwise, the original list remains unchanged.
     *
     * @param effects The list of TimedEffect objects to process.
     * @param supportsAudioBrowser Indicates whether to add the "add audio" button.
     * @param context The Android application context.
     * @param forbidPredefined Indicates whether predefined effects must not be added to an empty list.
     * @return A new list of TimedEffect objects with predefined effects added if applicable.
     */
    fun handleEffects(
        effects: List<TimedEffect>,
        supportsAudioBrowser: Boolean,
        context: Context,
        forbidPredefined: Boolean = false,
    ): List<TimedEffect> {
        return if (effects.isEmpty()) {
            if (forbidPredefined) {
                emptyList()
            } else {
                buildPredefinedEffects(context, supportsAudioBrowser)
            }
        } else {
            /*
            if this list of effects contains transitions only,
            we have to add predefined effects additionally
             */
            val isTransitionByDefault =
                effects.all { it is VisualTimedEffect && it.drawable?.type == 8 }
            if (isTransitionByDefault) {
                effects + buildPredefinedEffects(context, supportsAudioBrowser)
            } else {
                effects
            }
        }
    }

    /**
     * Prepares effects for playback by removing effects of types 2 and 7 from a deep copy.
     *
     * @param effects The list of Effects objects to prepare.
     * @return New Effects object without effects of these types.
     */
    fun preparePlaybackEffects(effects: Effects): Effects {
        return effects.deepCopy()
            .removeByType(2)
            .removeByType(7)
    }

    /**
     * Method inject newly created effect params to the timed effect if it is not null
     */
    /** @suppress */
    fun updateTypedEffect(
        current: TypedTimedEffect<*>?,
        target: TimedEffect,
        params: EffectPlaybackParams
    ): TimedEffect {
        return if (current == null) {
            target
        } else {
            // current is mutated in place. The returned effect is target or a new
            // VisualTimedEffect, never current.
            val startOnTimeline = target.startOnTimelineMs.toInt()
            val endOnTimeline = (target.startOnTimelineMs + target.effectDurationMs).toInt()
            current.setStart(params.startTimeBundle, startOnTimeline)
            current.setEnd(params.endTimeBundle, endOnTimeline)
            when (target) {
                is ObjectEffect.TextEffect -> {
                    // Text and sticker targets are rebuilt with a fresh drawable from their
                    // coordinates and an identity Matrix, keeping stableUuid.
                    val rectParams = RectParams()
                    rectParams.setCoordinates(
                        target.coordinatesParams.x,
                        target.coordinatesParams.y,
                        target.coordinatesParams.width,
                        target.coordinatesParams.height,
                        target.coordinatesParams.scale,
                        target.coordinatesParams.rotation,
                        Matrix()
                    )
                    VisualTimedEffect(
                        effectDrawable = VideoEffectsHelper.createTextEffect(target.uuid.uuid, target.bitmap, rectParams),
                        startTimeBundle = params.startTimeBundle,
                        startTotal = startOnTimeline,
                        endTimeBundle = params.endTimeBundle,
                        endTotal = endOnTimeline,
                        v2Uuid = target.stableUuid
                    )
                }

                is ObjectEffect.StickerEffect -> {
                    val rectParams = RectParams()
                    rectParams.setCoordinates(
                        target.coordinatesParams.x,
                        target.coordinatesParams.y,
                        target.coordinatesParams.width,
                        target.coordinatesParams.height,
                        target.coordinatesParams.scale,
                        target.coordinatesParams.rotation,
                        Matrix()
                    )
                    VisualTimedEffect(
                        effectDrawable = VideoEffectsHelper.createGifEffect(target.uuid.uuid, target.uri, rectParams),
                        startTimeBundle = params.startTimeBundle,
                        startTotal = startOnTimeline,
                        endTimeBundle = params.endTimeBundle,
                        endTotal = endOnTimeline,
                        v2Uuid = target.stableUuid
                    )
                }
                else -> {
                    target
                }
            }
        }
    }

    /**
     * Calculates a new media volume depending on whether the previous and the added videos contain audio.
     * @return new volume or null if the volume should stay unchanged
     */
    fun calculateMediaVolume(
        added: List<VideoRecordRange>,
        previous: List<VideoRecordRange>,
        currentVideoVolume: Float,
        advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider,
    ): Float? {
        val previousMuted = !advancedAudioVolumeParamsProvider.containsAudio(previous)
        return when {
            added.isEmpty() -> {
                // When volume is default and the last video is muted
                if (previousMuted && currentVideoVolume == 1.0f) {
                    SdkLogger.debugInternal(TAG, "Current video do not have audio!")
                    0.0f // Reset volume to allow actual effects playing
                } else {
                    null // Do not affect anything
                }
            }

            else -> {
                val addedMuted = !advancedAudioVolumeParamsProvider.containsAudio(added)
                SdkLogger.debug(
                    TAG,
                    "Update media volume: previous muted = $previousMuted, added muted = $addedMuted, current video volume = $currentVideoVolume"
                )

                if (previousMuted && !addedMuted && currentVideoVolume == 0.0f) {
                    // If last video is muted and we adding not muted video -> set default volume
                    SdkLogger.debugInternal(TAG, "Added video contains audio!")
                    1.0f
                } else {
                    null // Do not affect anything
                }
            }
        }
    }

    /**
     * Method to create new typed visual effect based on the provided [drawable], start offset on timeline and duration.
     * @return [VisualTimedEffect]
     */
    fun createNewVisualTypedEffect(
        drawable: VisualEffectDrawable,
        startMs: Int,
        durationMs: Int,
        previousUuid: ParcelUuid? = null,
    ): VisualTimedEffect {
        val startOffset = startMs
        val endOffset = startMs + durationMs
        val startRecordIdAndTimeOffset =
            durationHelper.getTimeBundleFromTotalPosition(startOffset)
        val endRecordIdAndTimeOffset =
            durationHelper.getTimeBundleFromTotalPosition(endOffset)
        return VisualTimedEffect(
            drawable,
            startRecordIdAndTimeOffset,
            startOffset,
            endRecordIdAndTimeOffset,
            endOffset,
            v2Uuid = previousUuid ?: ParcelUuid(UUID.randomUUID())
        )
    }

    /**
     * This method calculates the availability to add effect of the specific [type] based on the current
     * [effects]
     */
    fun canAddEffect(
        effects: List<TimedEffect>,
        type: Int,
        playerPositionMs: Long
    ): Boolean = when (type) {
        // Effect can be added if any window has enough free duration
        1000, 1001 ->
            durationHelper.windows.firstOrNull { windowBundle ->
                canAddWindowEffect(windowBundle, type, effects)
            } != null
        else ->
            durationHelper.totalDuration - playerPositionMs > 500L
    }

    /**
     * Full durations of same-type effects touching the window are summed, so parts extending past
     * the window also count against it.
     */
    private fun canAddWindowEffect(
        windowBundle: WindowBundle,
        type: Int,
        project: List<TimedEffect>
    ): Boolean {
        // Get all effects which can take portion of the window
        val timedEffects = project.inRange(
            windowBundle.startMs,
            windowBundle.endMs
        )
        val playableDurationOfWindow = timedEffects
            .sumOf { effect ->
                (effect as? VisualTimedEffect)?.takeIf {
                    // Ignore effects of other type
                    it.drawable.type == drawTypeOf(type)
                }?.effectDurationMs ?: 0L
            }
            .let { windowBundle.durationMs - it }
        return playableDurationOfWindow >= 500L
    }

    fun mergeTransitions(
        available: List<TransitionData>,
        playing: List<TransitionData>,
    ): List<TransitionData> {
        return mutableListOf<TransitionData>().apply {
            addAll(available)
            // The result never grows beyond available. A playing transition replaces only the
            // entry with the same left record, and only if some entry has its right record; that
            // entry keeps its own right id.
            playing.forEach { transitionData ->
                val firstIndex =
                    indexOfFirst { it.leftVideoRecordId == transitionData.leftVideoRecordId }
                val secondIndex =
                    find { it.rightVideoRecordId == transitionData.rightVideoRecordId }
                if (firstIndex < 0 || secondIndex == null) {
                    val transferIndex =
                        indexOfFirst { it.rightVideoRecordId == transitionData.rightVideoRecordId }
                    val firstFound =
                        find { it.leftVideoRecordId == transitionData.leftVideoRecordId }
                    if (transferIndex >= 0 && firstFound != null) {
                        set(
                            transferIndex,
                            transitionData.copy(leftVideoRecordId = get(transferIndex).leftVideoRecordId)
                        )
                    }
                } else {
                    set(
                        firstIndex,
                        transitionData.copy(rightVideoRecordId = get(firstIndex).rightVideoRecordId)
                    )
                }
            }
        }
    }

    /**
     * Method to create a new [TypedTimedEffect] based on the provided
     * inputted [effect].
     * @return [TypedTimedEffect]
     */
    fun createTimedEffect(
        effect: Effect,
        params: EffectPlaybackParams,
        preferredVideoSize: Size,
        editableEffect: TimedEffect?,
    ): TypedTimedEffect<*>? {
        // Create drawable only for supported effects
        val drawable: EffectDrawable? = effect.provider?.provide()?.let { drawable ->
            when (drawable) {
                is VisualEffectDrawable -> drawable
                is SpeedEffectDrawable -> drawable
                else -> {
                    SdkLogger.warning(TAG, "Not supported effect = $effect")
                    null
                }
            }
        }

        // Every call makes a new stableUuid, including calls made for an editable effect.
        val stableUuid = ParcelUuid(UUID.randomUUID())

        // Create a typed effect
        val timedEffect: TypedTimedEffect<*>? = when (drawable) {
            is BaseTransitionEffectDrawable -> VisualTimedEffect(
                drawable,
                startTimeBundle = params.startTimeBundle,
                startTotal = params.startEffectPositionMs,
                endTimeBundle = params.endTimeBundle,
                endTotal = params.endEffectPositionMs,
                tIndex = params.timelineIndex,
                uri = effect.effectUri,
                name = effect.title,
                showOnTimeline = false,
                v2Uuid = stableUuid
            )
            is VisualEffectDrawable -> {
                when (drawable.type) {
                    4 -> {
                        VisualTimedEffect(
                            drawable,
                            startTimeBundle = params.startTimeBundle,
                            startTotal = params.startEffectPositionMs,
                            endTimeBundle = params.endTimeBundle,
                            endTotal = params.endEffectPositionMs,
                            tIndex = params.timelineIndex,
                            uri = effect.effectUri,
                            name = effect.title,
                            v2Uuid = stableUuid
                        )
                    }
                    1 -> {
                        VisualTimedEffect(
                            drawable,
                            startTimeBundle = params.startTimeBundle,
                            startTotal = params.startEffectPositionMs,
                            endTimeBundle = params.endTimeBundle,
                            endTotal = params.endEffectPositionMs,
                            tIndex = params.timelineIndex,
                            // Preview uri is used as the effect uri for this type
                            uri = effect.previewUri ?: Uri.EMPTY,
                            name = effect.title,
                            v2Uuid = stableUuid
                        )
                    }
                    else -> null
                }
            }

            is SpeedEffectDrawable -> {
                // The speed effect is built from the drawable alone. The timing in params is not
                // applied.
                SpeedTimedEffect(drawable)
            }
            else -> {
                // This runs when the provider gives no drawable or an unsupported one. For type
                // 1000 the drawable is built from effectUri and preferredVideoSize, and the
                // editable effect's timeline index is preferred.
                if (effect.typeId == 1000) {
                    // LUT drawable is created from the effect uri
                    val timelineIndex =
                        editableEffect?.timelineIndex ?: params.timelineIndex
                    VisualTimedEffect(
                        VideoEffectsHelper.createLutEffect(
                            effect.effectUri.toString(),
                            preferredVideoSize
                        ),
                        startTimeBundle = params.startTimeBundle,
                        startTotal = params.startEffectPositionMs,
                        endTimeBundle = params.endTimeBundle,
                        endTotal = params.endEffectPositionMs,
                        tIndex = timelineIndex,
                        uri = effect.effectUri,
                        name = effect.title,
                        v2Uuid = stableUuid
                    )
                } else {
                    null
                }
            }
        }
        if (timedEffect == null) {
            SdkLogger.warning(TAG, "Cannot create timed effect = ${effect.debugPretty()}")
        } else {
            SdkLogger.debug(TAG, "Created timed effect = $timedEffect, source = ${effect.debugPretty()}")
        }
        return timedEffect
    }

    private fun obtainStartAndDurationPlaybackValues(
        effects: List<TimedEffect>,
        effectType: Int,
        videos: List<VideoRecordRange>,
        playerPositionMs: Long,
        transitionVideoRecord: VideoRecordRange?
    ): TimelineCell? {
        val safeWindow = durationHelper.findPlayableWindow(playerPositionMs.toInt())
        SdkLogger.debugInternal("VEV2VM", "playEffectInternal create2 = $playerPositionMs, window  = $safeWindow")
        return when (effectType) {
            1000, 1001 -> {
                val mappedType = drawTypeOf(effectType)
                val windowEffects = effects
                    .filter { it.attachToTimeline }
                    .byDrawType(mappedType)
                    .inRange(safeWindow.startMs, safeWindow.endMs)
                val allWindowEffects = effects
                    .filter { it.attachToTimeline }
                    .inRange(safeWindow.startMs, safeWindow.endMs)
                val closestTimedEffect = windowEffects.maxByOrNull { effect ->
                    effect.startOnTimelineMs + effect.effectDurationMs
                }

                // If the window already holds an effect of this draw type, the search restarts
                // from the first video via findTimelineCell. Otherwise the whole window is used.
                if (closestTimedEffect != null) {
                    // Finds available duration from effects ordered by starts
                    findTimelineCell(videos.size, effects, mappedType)
                } else {
                    // If no effects we have to take the whole window remained duration
                    if (safeWindow.durationMs >= 500L) {
                        val timelineIndex = maxOf(
                            windowEffects.maxTimelineIndex(),
                            allWindowEffects.maxTimelineIndex(),
                        )
                        TimelineCell(safeWindow.startMs, safeWindow.durationMs, timelineIndex)
                    } else {
                        null
                    }
                }
            }
            2007 -> {
                val startTransitionTime = findStartTransitionTime(videos, safeWindow, transitionVideoRecord)
                // Type 2007 always gets a fixed 3000 ms cell with no timeline index, which the
                // caller resolves.
                val availableDuration = 3000L
                TimelineCell(startTransitionTime, availableDuration, null)
            }
            else -> {
                // Other types get up to 3000 ms from the player position. For example, a total of
                // 10000 and a position of 8000 give 2000, and under 500 ms yields null.
                val remainDuration = videos.calculateDuration() - playerPositionMs
                val durationToAdd = minOf(3000L, remainDuration)
                if (durationToAdd < 500L) {
                    null
                } else {
                    TimelineCell(playerPositionMs, durationToAdd, null)
                }
            }
        }
    }

    /**
     * Tries to find a cell in timeline to add some effect between already attached
     * Used only for effects which depend on windows duration
     */
    private fun findTimelineCell(
        numVideos: Int,
        effects: List<TimedEffect>,
        drawType: Int
    ): TimelineCell? {
        for (index in 0 until numVideos) {
            val startOfWindow = durationHelper.calculateDurationTillWindow(index)
            // The 60 ms shift moves the lookup off the shared boundary so that findPlayableWindow
            // returns the window at this index, not the previous one.
            val startOfWindowWithOffset = (startOfWindow + TIME_OFFSET_IN_SAME_TIMELINE).toInt()
            val window = durationHelper.findPlayableWindow(startOfWindowWithOffset)
            val effectsInRange = effects.filter { it.attachToTimeline }.inRange(window.startMs, window.endMs)
            // An empty window is returned whole on timeline 0.
            if (effectsInRange.isEmpty()) {
                // No effects in this window
                return TimelineCell(window.startMs, window.durationMs, 0)
            } else {
                var startOfRange = window.startMs
                // One or more effects in this window
                for (effect in effectsInRange) {
                    // Effects that are not VisualTimedEffect are skipped and do not move
                    // startOfRange.
                    if (effect is VisualTimedEffect) {
                        // Is there any space between window start and first effect
                        // Start of range can be <= of startTotal
                        val freeDuration = effect.startTotal - startOfRange
                        // 1) Space between window start and first effect
                        if (freeDuration >= 500L) {
                            // Found free space between window start and first effect
                            return TimelineCell(startOfRange, freeDuration, effect.timelineIndex)
                        }
                        // 2) Space between effects
                        startOfRange = effect.endTotal.toLong()

                        // Is there any space between effect end and window end
                        // Start of range can be < of endTotal
                        val freeDurationEnd = window.endMs - startOfRange
                        if (freeDurationEnd >= 500L) {
                            val effectsAfterStart =
                                effects.startsFrom(startOfRange)
                            val effectsByDrawType =
                                effectsAfterStart.byDrawType(drawType)
                            // There should be no effects of the same type after current effect
                            if (effectsByDrawType.isEmpty()) {
                                // Found free space between effect end and window end
                                return TimelineCell(
                                    startOfRange,
                                    freeDurationEnd,
                                    effectsAfterStart.maxTimelineIndex()
                                )
                            }
                        }
                    }
                }

                // 3) Space between effects
                // There is no free space between effects in the current window
                // so we have to check space between end of effect and end of the window
                // Start of range can be <= of endTotal
                val freeDurationEnd = window.endMs - startOfRange
                // If the gap left after the last effect is under 500 ms, the search moves on to
                // the next window. null means no window fits.
                if (freeDurationEnd >= 500L) {
                    // Found free space between effect end and window end
                    return TimelineCell(startOfRange, freeDurationEnd, effectsInRange.maxTimelineIndex())
                } else {
                    // Just skip this window as not fit to the timeline anymore
                }
            }
        }
        return null
    }

    private fun buildPredefinedEffects(
        context: Context,
        supportsAudioBrowser: Boolean
    ): List<TimedEffect> = if (supportsAudioBrowser) {
        // The button spans durationHelper's total duration, so the helper must be set up first.
        val duration = durationHelper.totalDuration
        SdkLogger.debug(TAG, "Add Audio button with duration = $duration")
        listOf(
            AddAudioButtonEffect(
                ParcelUuid(UUID.randomUUID()),
                effectDurationMs = duration,
                startOnTimelineMs = 0,
                timelineIndex = 0,
                title = context.getString(R.string.music_add_audio)
            )
        )
    } else {
        emptyList()
    }

    /**
     * Builds map of video [ParcelUuid] to [List] of [Data]s based on the provided [TimedEffect]s
     * and duration of all previous played videos
     */
    private fun List<VideoRecordRange>.buildVideoUuidToEffectsMap(
        effects: List<TimedEffect>
    ): Map<ParcelUuid, MutableList<Data>> {
        SdkLogger.debug("VEV2TimelineManager", "buildVideoUuidToEffectsMap")
        val videoUuidToEffectsMap = mutableMapOf<ParcelUuid, MutableList<Data>>()
        effects.forEach { effect ->
            var previousPlaybackDuration = 0L
            run outer@{
                this.forEach { playerVideo ->
                    val currentPlaybackDuration: Long =
                        previousPlaybackDuration + playerVideo.providePlaybackDurationMs()
                    // The interval is half-open. An effect starting exactly on a boundary belongs
                    // to the later video, and one starting at or after the total playback duration
                    // is not mapped. For example, with videos of 4000 and 6000 ms, a start of 5000
                    // maps to the second video with offset 1000.
                    if (previousPlaybackDuration <= effect.startOnTimelineMs &&
                        effect.startOnTimelineMs < currentPlaybackDuration
                    ) {
                        val offsetFromStartOfVideo =
                            effect.startOnTimelineMs - previousPlaybackDuration
                        val data = Data(effect, offsetFromStartOfVideo)
                        if (videoUuidToEffectsMap.containsKey(playerVideo.mediaId)) {
                            videoUuidToEffectsMap[playerVideo.mediaId]?.add(data)
                        } else {
                            videoUuidToEffectsMap[playerVideo.mediaId] = mutableListOf(data)
                        }
                        // Each effect is assigned only to the first video whose span holds its
                        // start.
                        return@outer
                    }
                    previousPlaybackDuration += playerVideo.providePlaybackDurationMs()
                }
            }
        }
        return videoUuidToEffectsMap
    }

    private fun findStartTransitionTime(
        videos: List<VideoRecordRange>,
        windowBundle: WindowBundle,
        transitionVideoRecord: VideoRecordRange?
    ): Long {
        return if (transitionVideoRecord == null) {
            SdkLogger.warning("VEV2TimelineManager", "Transition video record is unknown!")
            if (windowBundle.durationMs < 1500L) {
                windowBundle.startMs
            } else {
                // The 3000 ms cell for type 2007 starts 1500 ms before the window end, so half of
                // it lies in this window and half in the next. Windows shorter than 1500 ms start
                // the cell at their own start instead.
                windowBundle.endMs - 1500L
            }
        } else {
            val index = videos.indexOf(transitionVideoRecord)
            val startOfWindow = durationHelper.calculateDurationTillWindow(index)
            // A plain window start sits on the boundary with the previous window; the 100 ms shift
            // makes findPlayableWindow return the window at this index.
            val startOfWindowWithOffset = startOfWindow + 100 // extra offset to get inside the window
            val safeWindow = durationHelper.findPlayableWindow(startOfWindowWithOffset)

            if (safeWindow.durationMs < 1500L) {
                safeWindow.startMs
            } else {
                safeWindow.endMs - 1500L
            }
        }
    }

    /**
     * Filter all timeline attached effects by their timelineIndex and find all available indexes.
     * The range of checked indexes includes the current timeline count, so one index after the last timeline
     * is always considered.
     * @return available timeline indexes sorted ascending
     */
    private fun findAvailableTimelineIndices(effects: List<TimedEffect>): SortedSet<Int> {
        val effectsAndTheirTimelines = effects
            .filter {
                it.attachToTimeline
            }
            .map {
                it.timelineIndex
            }
            .toSet()
        val allTimelinesForProvidedTimelineCount =
            (0.._timelineCount).toMutableList().toSet()
        return (allTimelinesForProvidedTimelineCount - effectsAndTheirTimelines).toSortedSet()
    }

    private fun setTimelineCount(count: Int) {
        // The count never drops below VISIBLE_TIMELINE_COUNT. For example, setup with 0 still
        // yields 2 timelines.
        _timelineCount = maxOf(VISIBLE_TIMELINE_COUNT, count)
        SdkLogger.debugInternal(TAG, "setTimelineCount = $_timelineCount")
    }

    /**
     * A null timelineIndex leaves the choice of timeline to createEffectPlaybackParams.
     */
    data class TimelineCell(val startMs: Long, val durationMs: Long, val timelineIndex: Int?)

    data class EffectChangesResult(
        val update: List<TimedEffect>,
        val delete: Set<ParcelUuid>
    )

    data class Data(
        val effect: TimedEffect,
        val offsetFromStartOfVideo: Long
    )

    /**
     * Update lists are concatenated, so the same effect can appear more than once. Deleted uuids
     * are de-duplicated.
     */
    fun List<EffectChangesResult>.merge(): EffectChangesResult {
        val updateEffectsList = mutableListOf<TimedEffect>()
        val deleteEffectsList = mutableSetOf<ParcelUuid>()
        forEach {
            updateEffectsList.addAll(it.update)
            deleteEffectsList.addAll(it.delete)
        }
        return EffectChangesResult(updateEffectsList, deleteEffectsList)
    }
}
