package com.fenriro.sdk.cameraui.ui

/**
 * Reset video entry that should be deleted.
 */
internal class ResetDeletableEntryAction(private val fragment: CameraFragment) : () -> Unit {

    /**
     * Reads fragment.binding on each call, so the fragment view must exist then.
     */
    override fun invoke() {
        fragment.binding.cameraOverlayView.resetDeletableEntry()
    }
}
