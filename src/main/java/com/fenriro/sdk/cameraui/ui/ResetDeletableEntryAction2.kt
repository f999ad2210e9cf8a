package com.fenriro.sdk.cameraui.ui

/**
 * Reset video entry that should be deleted.
 */
internal class ResetDeletableEntryAction2(private val fragment: CameraFragment) : () -> Unit {

    /**
     * Same as ResetDeletableEntryAction; binding is read at call time, so the view must exist.
     */
    override fun invoke() {
        fragment.binding.cameraOverlayView.resetDeletableEntry()
    }
}
