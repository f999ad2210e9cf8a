/*
 * Keeps the editor timeline's ordered video ranges and their transitions in a LiveData, building a
 * new VideoPlaylist for each edit instead of changing the current one. Each edit copies
 * videoRecords, changes the copy and publishes it through notifyData, which first passes the
 * videos to durationHelper so that its offsets match what observers receive. prepare also records
 * the baseline that containsChanges compares against, and clear resets both. delete and addAll
 * rebuild transitions per adjacent pair, while update and split publish with none.
 */
package com.fenriro.sdk.veui.ui.editing

import android.os.ParcelUuid
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.domain.debugPrettyForm
import com.fenriro.sdk.ve.domain.toDurationList
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.VideoPlaylist
import com.fenriro.sdk.veui.data.emptyVideoPlaylist
import com.fenriro.sdk.veui.data.printDebugPretty
import com.fenriro.sdk.veui.data.transitions.EmptyTransitionEffectProvider
import com.fenriro.sdk.veui.data.transitions.TransitionData
import java.util.UUID

/**
 * editorConfig supplies the minimum part length used by split and the switch that turns
 * transitions off.
 */
internal class TimelineVideoPlaylist(
    private val editorConfig: EditorConfig,
) {
    private val _playlistData = MutableLiveData<VideoPlaylist>()
    /**
     * The getter wraps the source in a new distinctUntilChanged LiveData on every read, so
     * observers should read it once and keep that instance; equal consecutive playlists are not
     * re-emitted.
     */
    val playlistData: LiveData<VideoPlaylist>
        get() = Transformations.distinctUntilChanged(_playlistData)

    private var initialPlaylist: VideoPlaylist = emptyVideoPlaylist
    private val playlistValue: VideoPlaylist
        get() = _playlistData.value ?: emptyVideoPlaylist

    /**
     * Called by split, instead of splitting, when either resulting part would be shorter than
     * trimmerMinSourceVideoDurationMs.
     */
    internal var onSplitUnavailable: () -> Unit = {}

    val durationHelper = DurationHelper()

    fun prepare(
        list: List<VideoRecordRange>,
        transitions: List<TransitionData> = emptyList(),
        seekPositionMs: Long = 0L,
    ) {
        SdkLogger.debug(TAG, "Prepare = ${list.size}, transitions = $transitions")
        // Pair transitions are looked up in the playlist already published, so calling prepare
        // again keeps existing transitions for the same mediaId pairs before the passed ones are
        // merged in.
        val availableTransitions = prepareAvailableTransitions(list)
        val mergedTransitions = EditorV2Processor.mergeTransitions(availableTransitions, transitions)
        initialPlaylist = VideoPlaylist(list, mergedTransitions, seekPositionMs)
        notifyData(initialPlaylist)
    }

    /**
     * An index outside the list makes set throw; the replaced playlist drops all transitions.
     */
    fun update(index: Int, value: VideoRecordRange) {
        SdkLogger.debug(TAG, "Update by index = $index, value = $value")
        val newList = videoRecords.toMutableList().apply {
            set(index, value)
        }
        notifyData(VideoPlaylist(newList, transitions = emptyList()))
    }

    fun delete(index: Int, playerPosition: Int) {
        if (index < 0) {
            SdkLogger.warning(TAG, "Cannot delete video: invalid index")
            return
        }

        // The playing window is resolved before removal because indices shift once the entry is
        // removed.
        val playingIndex = durationHelper.findPlayableWindow(playerPosition).index

        SdkLogger.debug(TAG, "Delete by index = $index, playingWindow = $playingIndex")

        val newList = videoRecords.toMutableList()

        // The last remaining video is never deleted; the call simply returns without publishing.
        if (newList.size <= 1) {
            return
        }

        val playingWindow = if (playingIndex < newList.size) {
            newList[playingIndex]
        } else {
            null
        }

        newList.removeAt(index)
        // durationHelper must hold the shortened list before calculateDurationTillWindow, or the
        // offset would be measured on the old ranges.
        durationHelper.setVideoRanges(newList)

        // When the deleted video was the playing one, its mediaId is gone, newIndex is -1 and
        // playback restarts at 0.
        val newIndex = newList.indexOfFirst { it.mediaId == playingWindow?.mediaId }
        val newPosition = if (newIndex == -1) {
            0L
        } else {
            val durationTillWindow = durationHelper.calculateDurationTillWindow(newIndex)
            // DURATION_SINGLE_FRAME (30 ms) is added to the playing window's start offset.
            durationTillWindow + DURATION_SINGLE_FRAME
        }

        notifyData(
            VideoPlaylist(
                newList,
                transitions = EditorV2Processor.mergeTransitions(
                    prepareAvailableTransitions(newList),
                    _playlistData.value?.transitions ?: emptyList()
                ),
                seekPositionMs = newPosition
            )
        )
    }

    fun addAll(fromIndex: Int, values: List<VideoRecordRange>) {
        SdkLogger.debug(TAG, "addAll from index = $fromIndex, count = ${values.size}")
        val newList = videoRecords.toMutableList().apply {
            // Values go after fromIndex, so a fromIndex of -1 inserts them at the front.
            addAll(fromIndex + 1, values)
        }
        // Seek lands 1 ms past the clips before the first inserted one: with clips of 1000 and
        // 2000 ms and an insert after index 0, the sum is 1000 and the seek is 1001. Empty values
        // give -1.
        val firstIndex = values.firstOrNull()?.let { newList.sumDurationBeforeById(it.mediaId) + 1L }
            ?: -1L
        notifyData(
            VideoPlaylist(
                newList,
                transitions = EditorV2Processor.mergeTransitions(
                    prepareAvailableTransitions(newList),
                    _playlistData.value?.transitions ?: emptyList()
                ),
                seekPositionMs = firstIndex
            )
        )
    }

    fun split(playerPositionMs: Long, video: VideoRecordRange): VideoRecordRange? {
        SdkLogger.debug(TAG, "Split from position = $playerPositionMs, video = ${video.debugPrettyForm()}")
        val currentList = videoRecords.toMutableList()
        val currentVideoIndex = currentList.indexOfFirst { it.mediaId == video.mediaId }
        // Converts the global player position into one inside this video: with preceding clips
        // totalling 4000 ms and the player at 7000, the split point is 3000.
        val alignedSplitPosition =
            playerPositionMs - currentList.take(currentVideoIndex).toDurationList().sum()

        // Both parts must be at least the minimum length; a 5000 ms clip with a 1000 ms minimum
        // splits only between 1000 and 4000.
        if (alignedSplitPosition < editorConfig.trimmerMinSourceVideoDurationMs ||
            video.providePlaybackDurationMs() - alignedSplitPosition < editorConfig.trimmerMinSourceVideoDurationMs
        ) {
            onSplitUnavailable()
        } else {
            // The first part gets a fresh mediaId and the second keeps the original one; the
            // second starts 1 ms after the first ends, e.g. playFromMs 500 and split 3000 give 500
            // to 3500, then from 3501.
            val firstPart = video.copy(
                mediaId = ParcelUuid(UUID.randomUUID()),
                playToMs = video.playFromMs + alignedSplitPosition,
            )
            val secondPart = video.copy(
                playFromMs = video.playFromMs + alignedSplitPosition + 1,
            )
            currentList.removeAt(currentVideoIndex)
            currentList.addAll(currentVideoIndex, listOf(firstPart, secondPart))
            val newPlaylist = VideoPlaylist(
                currentList,
                transitions = emptyList(),
                seekPositionMs = playerPositionMs + 1
            )
            notifyData(newPlaylist)

            return firstPart
        }

        return null
    }

    fun clear() {
        SdkLogger.debug(TAG, "Clear")
        // The empty playlist is published before the baseline is reset, so containsChanges returns
        // false afterwards.
        notifyData(emptyVideoPlaylist)
        initialPlaylist = emptyVideoPlaylist
    }

    /**
     * Checks for changes to the timeline compared to the initial state
     */
    fun containsChanges(): Boolean =
        initialPlaylist.videos != _playlistData.value?.videos
                || initialPlaylist.transitions != _playlistData.value?.transitions

    val videoRecords: List<VideoRecordRange>
        get() = _playlistData.value?.videos ?: emptyList()

    fun calculateTotalDuration(): Long = videoRecords.calculateDuration()

    /**
     * Sums the durations of entries before the first one with this id, or of all entries when the
     * id is absent.
     */
    private fun List<VideoRecordRange>.sumDurationBeforeById(id: ParcelUuid): Long =
        takeWhile { it.mediaId != id }.map { it.providePlaybackDurationMs() }.sum()

    private fun notifyData(data: VideoPlaylist) {
        SdkLogger.debug(TAG, "notifyData = ${data.printDebugPretty()}")
        durationHelper.setVideoRanges(data.videos)
        // Setting value on MutableLiveData must happen on the main thread.
        _playlistData.value = data
    }

    // For each pair of adjacent videos reuses the current transition if there is one,
    // otherwise creates a transition with an empty effect
    private fun prepareAvailableTransitions(list: List<VideoRecordRange>): List<TransitionData> {
        if (!editorConfig.supportsTransitions) {
            SdkLogger.debug(TAG, "Cannot prepare available transitions: the feature is not allowed!")
            return emptyList()
        }

        val currentTransitions = _playlistData.value?.transitions ?: emptyList()
        SdkLogger.debug(TAG, "prepareAvailableTransitions")

        // windowed(2) yields one pair per adjacent couple, so a list with zero or one video gets
        // no transitions.
        return list.windowed(2).map { (left, right) ->
            val transition = currentTransitions.firstOrNull {
                it.leftVideoRecordId == left.mediaId && it.rightVideoRecordId == right.mediaId
            }

            transition ?: TransitionData(
                leftVideoRecordId = left.mediaId,
                rightVideoRecordId = right.mediaId,
                // Set only when both neighbouring videos are longer than 500 ms
                shortVideosSupported = left.providePlaybackDurationMs() > 500L && right.providePlaybackDurationMs() > 500L,
                effectProvider = EmptyTransitionEffectProvider()
            )
        }
    }

    private companion object {
        const val TAG = "VEV2VideoPlaylist"
        const val DURATION_SINGLE_FRAME = 30L
    }
}
