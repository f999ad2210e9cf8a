/*
 * Click callback that hides the camera config viewer's parent view; ShowCameraConfigViewerListener
 * makes it visible again.
 */
package com.fenriro.sdk.cameraui.ui

import android.view.View
import androidx.core.view.isVisible
import com.fenriro.sdk.cameraui.databinding.ViewCameraConfigViewerBinding

internal class HideCameraConfigViewerListener(
    private val binding: ViewCameraConfigViewerBinding
) : (View) -> Unit {
    override fun invoke(it: View) {
        binding.cameraConfigViewerParentView.isVisible = false
    }
}
