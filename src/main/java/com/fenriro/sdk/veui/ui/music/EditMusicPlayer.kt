package com.fenriro.sdk.veui.ui.music

import android.content.Context
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Plays the track being edited, looping over the chosen range of its source, on the program's
 * AudioPlayer. A released player is made again by the next setSource.
 */
internal class EditMusicPlayer : KoinComponent {

    private var player: AudioPlayer? = null
    private var positionMs = 0L
    private var range: LongRange = 0L..Long.MAX_VALUE
    private var positionListener: ((Long) -> Unit)? = null

    val isPlaying: Boolean
        get() = player?.isPlaying == true

    /** The AudioPlayer binding holds its own application context; [context] is not needed here. */
    @Suppress("UNUSED_PARAMETER")
    fun setSource(context: Context, effect: EditorMusicEffect) {
        val current = player ?: get<AudioPlayer>().also { player = it }
        current.reset()
        current.prepareTrack(effect.playUri)
        positionMs = effect.startOnSourceMs
        current.setPositionUpdateListener { position ->
            // At the end of the range playback goes back to its start.
            if (position >= range.last) seekTo(range.first) else positionMs = position
            positionListener?.invoke(positionMs)
        }
    }

    /** Source positions between which playback loops. */
    fun setRange(range: LongRange) {
        this.range = range
        if (positionMs !in range) seekTo(range.first)
    }

    fun seekTo(positionMs: Long) {
        this.positionMs = positionMs
        if (isPlaying) player?.play(true, positionMs)
    }

    fun start() {
        player?.play(true, positionMs)
    }

    fun pause() {
        player?.pause()
    }

    fun release() {
        player?.release()
        player = null
    }

    fun requestCurrentPositionUpdates(listener: (Long) -> Unit) {
        positionListener = listener
    }

    fun removeCurrentPositionUpdates() {
        positionListener = null
    }
}
