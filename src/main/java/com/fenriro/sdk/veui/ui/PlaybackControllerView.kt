/*
 * Lays out cancel, play/pause and done in one row and forwards each tap to the callback. The play
 * button only changes its label when play() is called; it never tracks playback itself.
 */
package com.fenriro.sdk.veui.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.fenriro.sdk.veui.R

/**
 * The bar over a timeline effect editor: cancel, play or pause, and done.
 */
class PlaybackControllerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface Callback {
        fun cancel()
        fun switchPlayback()
        fun done()
    }

    /**
     * Until a callback is set, or after null is set, taps do nothing.
     */
    private var callback: Callback? = null

    private val cancelButton = Button(context).apply { setText(R.string.playback_cancel) }
    private val playButton = Button(context).apply { setText(R.string.playback_play) }
    private val doneButton = Button(context).apply { setText(R.string.editor_done) }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(cancelButton)
        // Zero width with weight 1 gives the play button all the space left, keeping cancel at the
        // start and done at the end.
        addView(playButton, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(doneButton)
        cancelButton.setOnClickListener { callback?.cancel() }
        playButton.setOnClickListener { callback?.switchPlayback() }
        doneButton.setOnClickListener { callback?.done() }
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /** Shows pause while playing, play otherwise. */
    fun play(playing: Boolean) {
        // The switchPlayback tap does not change this label; the owner must call play with the new
        // state.
        playButton.setText(if (playing) R.string.playback_pause else R.string.playback_play)
    }

    fun showPlayIcon(show: Boolean) {
        // Hidden buttons are gone, not just invisible, so the play button widens into their space.
        playButton.isVisible = show
    }

    fun showCloseIcon(show: Boolean) {
        cancelButton.isVisible = show
    }

    fun showDoneIcon(show: Boolean) {
        doneButton.isVisible = show
    }

    /** Cancel and done together. */
    fun showEditIcons(show: Boolean) {
        showCloseIcon(show)
        showDoneIcon(show)
    }
}
