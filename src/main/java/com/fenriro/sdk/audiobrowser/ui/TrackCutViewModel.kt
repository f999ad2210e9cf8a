package com.fenriro.sdk.audiobrowser.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenriro.sdk.audiobrowser.ext.toTrackData
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData

/**
 * Cuts a chosen track to the video: a part as long as the video (or the whole track when it is
 * shorter) that starts where the user puts it.
 */
internal class TrackCutViewModel(
    private val player: AudioPlayer,
    private val formatter: DurationFormatter,
) : ViewModel() {

    private lateinit var args: TrackCutArgs

    private val startMs = MutableLiveData(0L)
    /** Start of the part, formatted. */
    val startTextData: LiveData<String> = MutableLiveData("")

    /** Length of the part: the video's, but no longer than the track. */
    val partDurationMs: Long
        get() = minOf(args.videoDurationMs, args.track.durationMs).coerceAtLeast(0L)

    /** Latest start the part can have. */
    val maxStartMs: Long
        get() = (args.track.durationMs - partDurationMs).coerceAtLeast(0L)

    fun init(args: TrackCutArgs) {
        this.args = args
        setStart(0L)
    }

    /** Moves the part to start at [positionMs] (kept inside the track) and plays from there. */
    fun setStart(positionMs: Long) {
        val start = positionMs.coerceIn(0L, maxStartMs)
        startMs.value = start
        (startTextData as MutableLiveData).value = formatter.format(start)
    }

    fun play() {
        player.prepareTrack(args.track.uri)
        player.play(true, startMs.value ?: 0L)
    }

    fun stop() = player.pause()

    /** The track as the editor takes it, cut to the chosen part. */
    fun cut(): TrackData {
        val start = startMs.value ?: 0L
        return args.track.toTrackData().copy(fromMs = start, toMs = start + partDurationMs)
    }
}
