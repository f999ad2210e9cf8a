/*
 * Click callback that makes the camera config viewer's parent view visible;
 * HideCameraConfigViewerListener hides it again.
 */
package com.fenriro.sdk.cameraui.ui

import android.view.View
import androidx.core.view.isVisible
import com.fenriro.sdk.cameraui.databinding.ViewCameraConfigViewerBinding

internal class ShowCameraConfigViewerListener(
    private val binding: ViewCameraConfigViewerBinding
) : (View) -> Unit {

    override fun invoke(it: View) {
        binding.cameraConfigViewerParentView.isVisible = true
    }
}
