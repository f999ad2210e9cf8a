package com.fenriro.sdk.veui.ui.widget.timeline

import android.widget.SeekBar

/** A SeekBar listener whose callbacks do nothing until overridden. */
open class SeekBarAdapter : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = Unit
    override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit
    override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
}
