/*
 * Coordinates edits to the video playlist with the effects that depend on it. Each edit (split,
 * update, add, delete) changes the TimelineVideoPlaylist and asks EditorV2Processor to adjust the
 * current effects for that edit. It then passes the result to EffectsManager.applyChanges.
 * Preparation must run first: it loads the playlist so the effects manager can use its duration
 * helper, then restores transitions. clear resets both the playlist and the processor.
 */
package com.fenriro.sdk.veui.ui.editing

import android.net.Uri
import android.util.Size
import androidx.lifecycle.LiveData
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.domain.debugPrettyForm
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.VideoPlaylist
import com.fenriro.sdk.veui.data.session.EditorSessionV2
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.domain.EffectPlaybackParams
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.effects.AddAudioButtonEffect

private const val MIN_NEW_EFFECT_DURATION_MS = 3000L

internal class TimelineManager(private val effectsManager: EffectsManager, editorConfig: EditorConfig) {

    /**
     * Owns the clip list and its duration helper; the records, playlist LiveData and split
     * callback all come from it.
     */
    private val videoPlaylist = TimelineVideoPlaylist(editorConfig)
    internal val videoPlaylistData: LiveData<VideoPlaylist> = videoPlaylist.playlistData

    internal var onSplitUnavailable: () -> Unit
        get() = videoPlaylist.onSplitUnavailable
        set(value) {
            videoPlaylist.onSplitUnavailable = value
        }

    fun prepare(
        sessionV2: EditorSessionV2,
        preferredVideoSize: Size,
        supportsAudioBrowser: Boolean,
        seekPositionMs: Long,
    ): List<TimedEffect> {
        SdkLogger.debug(TAG, "Prepare")
        val originalVideoRecords = sessionV2.playlist.asVideoRecordsList()
        // The first prepare, without transitions, makes durationHelper available to
        // effectsManager.prepare.
        videoPlaylist.prepare(originalVideoRecords)
        val resultSet: List<TimedEffect> = effectsManager.prepare(
            sessionV2, videoPlaylist.durationHelper, preferredVideoSize, supportsAudioBrowser
        )
        val transitions = EditorV2Processor.restoreTransitions(originalVideoRecords, resultSet, effectsManager.editorEffects)
        // The playlist is prepared again with the transitions that were rebuilt from the restored
        // effects, and with the seek position.
        videoPlaylist.prepare(originalVideoRecords, transitions, seekPositionMs)
        return resultSet
    }

    fun splitVideo(positionMs: Long, video: VideoRecordRange): VideoRecordRange? {
        // The playlist is split before the effects are rewritten. The returned first part comes
        // from the playlist and may be null.
        val firstPart = videoPlaylist.split(positionMs, video)

        effectsManager.applyChanges(
            EditorV2Processor.handleSplitVideo(effectsManager.getEffects())
        )

        return firstPart
    }

    fun updateVideo(video: VideoRecordRange) {
        SdkLogger.debugInternal(TAG, "updateVideo = $video")
        val records = videoRecords
        // The effect changes are computed from the records as read before the playlist update.
        val effects = records.run {
            EditorV2Processor.handleUpdateVideo(this, video, effectsManager.getEffects())
        }
        val index = records.indexOfFirst { it.mediaId == video.mediaId }
        // If no clip matches the mediaId, the playlist is left as it is, but the computed effect
        // changes are still applied.
        if (index >= 0) {
            videoPlaylist.update(index, video)
        }
        effectsManager.applyChanges(effects)
    }

    fun addVideoList(playerPositionMs: Long, videoList: List<VideoRecordRange>) {

        // The insertion index is the window (clip index) that contains the player position on the
        // combined timeline.
        var i: Int =
            videoPlaylist.durationHelper.getTimeBundleFromTotalPosition(playerPositionMs.toInt()).window
        videoPlaylist.addAll(i, videoList)

        SdkLogger.debug(TAG, "addVideoList count = ${videoList.size}")

        // Read after insertion, so the processor sees the list that already holds the new clips.
        val originalVideoRecords = videoRecords
        val newDuration: Long = videoList.calculateDuration()
        val effects =
            EditorV2Processor.handleAddVideoList(
                i,
                originalVideoRecords,
                newDuration,
                effectsManager.getEffects()
            )
        effectsManager.applyChanges(effects)
        effectsManager.invalidatePredefinedEffects(originalVideoRecords)
    }


    fun deleteVideo(
        videos: List<VideoRecordRange>,
        playerPositionMs: Int,
        transitionData: TransitionData?,
    ) {

        SdkLogger.debug(TAG, "deleteVideo = ${videos.debugPrettyForm()}, transition = $transitionData")

        // A transition effect is removed only when it has a non-empty uri.
        transitionData?.uri?.takeIf { it != Uri.EMPTY }?.let {
            effectsManager.removeEffectByUri(it)
        }

        // Each deleted clip is processed against the same pre-deletion records, and the per-clip
        // results are merged into one effect list.
        val effectsLeft = videoRecords.run {
            videos.map { video ->
                EditorV2Processor.handleDeleteVideo(this, video, effectsManager.getEffects())
            }
        }.run {
            with(EditorV2Processor) { merge() }
        }

        videos.forEach { video ->
            videoPlaylist.delete(
                videoPlaylist.videoRecords.indexOfFirst {
                    it.mediaId == video.mediaId
                },
                playerPositionMs
            )
        }

        effectsManager.applyChanges(effectsLeft)
    }

    fun calculateCaptionsTimelineIndex(effects: List<TimedEffect>) =
        EditorV2Processor.calculateCaptionsTimelineIndex(effects)

    val videoRecords: List<VideoRecordRange>
        get() = videoPlaylist.videoRecords

    /**
     * Matches the transition's left video id against the clip mediaIds.
     */
    fun findTransitionVideoRecord(data: TransitionData?): VideoRecordRange? =
        videoPlaylist.videoRecords.firstOrNull { it.mediaId == data?.leftVideoRecordId }

    internal fun createPlayRangeParams(
        effect: Effect,
        playerPositionMs: Long,
        transitionVideoRecord: VideoRecordRange?,
        editableEffect: com.fenriro.sdk.ve.effects.TimedEffect?,
    ): EffectPlaybackParams? =
        EditorV2Processor.createEffectPlaybackParams(
            videoRecords, effectsManager.getEffects(excludePredefined = true),
            effect, editableEffect, playerPositionMs, transitionVideoRecord
        )

    /**
     * The index depends only on the effects list; by default predefined effects are excluded.
     */
    internal fun obtainNewIndex(
        excludePredefinedEffects: Boolean = true,
        startPositionMs: Long,
        minDurationMs: Long,
    ): Int = EditorV2Processor.findAvailableTimelineIndex(
        effectsManager.getEffects(excludePredefinedEffects)
    )

    fun calculateTotalDuration() = videoPlaylist.calculateTotalDuration()

    internal fun getNewEffectMinDurationMs(playerPositionMs: Long): Long {
        val videoDuration = videoPlaylist.calculateTotalDuration()
        return if (videoDuration != 0L) {
            // Example: total 10000 with the player at 8500 gives 1500, so near the end a new
            // effect gets only the time that is left; an empty playlist gives 3000.
            minOf(videoDuration - playerPositionMs, MIN_NEW_EFFECT_DURATION_MS)
        } else {
            MIN_NEW_EFFECT_DURATION_MS
        }
    }

    fun hasChanges(): Boolean {
        // Any effect other than the add-audio button, or any playlist change, counts as unsaved
        // work.
        return effectsManager.getEffects().any { it !is AddAudioButtonEffect } || videoPlaylist.containsChanges()
    }

    fun clear() {
        SdkLogger.debug(TAG, "Clear")
        videoPlaylist.clear()
        EditorV2Processor.clear()
    }

    companion object {
        const val TAG = "VEV2TimelineManager"
    }
}
