package com.fenriro.sdk.cameraui.ui

import android.view.View
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView

/**
 * Clicking this button resets the beauty intensity and opens the green screen dialog.
 */
internal class GreenScreenButtonListener(
    private val overlay: CameraOverlayView,
    private val fragment: CameraFragment
) : (View) -> Unit {
    override fun invoke(it: View) {
        // Order: reset beauty intensity, let the view model handle green screen, then show the
        // dialog.
        overlay.resetBeautyIntensity()
        fragment.cameraViewModel.handleGreenScreen()
        val dialog = GreenScreenDialog.newInstance()
        fragment.openDialogFragment(dialog, "GreenScreenDialog")
    }
}
