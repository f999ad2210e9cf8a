package com.fenriro.sdk.cameraui.ui

/**
 * Delete the last video on the timeline.
 */
internal class DeleteLastRecordAction(private val fragment: CameraFragment) : () -> Unit {

    /**
     * Adapts CameraFragment.deleteLastRecord to a callback that takes no arguments.
     */
    override fun invoke() {
        fragment.deleteLastRecord()
    }
}
