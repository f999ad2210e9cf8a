/*
 * Drives effect intensity from the seek bar: each progress change shows the intensity readout and
 * sends the new value to the view model.
 */
package com.fenriro.sdk.pe.editor

import android.widget.SeekBar

class EffectIntensitySeekBarListener internal constructor(private val fragment: PhotoEditorFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, intensity: Int, state: Boolean) {
        fragment.showIntensityData()
        fragment.photoEditorViewModel.changeIntensity(intensity)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        fragment.showIntensityData()
        // While this flag is true, the action and adjust-effect click handlers ignore taps.
        fragment.isSeekbarInTouch = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        fragment.photoEditorViewModel.changeIntensity(fragment.binding.effectIntensitySeekBar.progress)
        fragment.isSeekbarInTouch = false
    }
}
