/*
 * Receives the volume sheet's discard, live change, apply and drag start/stop events.
 */
package com.fenriro.sdk.veui.ui.music

interface EditVolumeCallback {
    fun onVolumeDiscard(initialVolume: Int?, video: Boolean)
    fun onVolumeChanged(value: Int, video: Boolean)
    fun onVolumeApply()
    fun onEditVolumeChangeInProgress(isInProgress: Boolean)
}
