/*
 * Receives a pair holding ISO first and exposure time second. It logs both under the
 * CameraFragment tag and passes them unchanged to the overlay's setExposureInfo.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ext.SdkLogger

internal class ExposureInfoObserver constructor(private val binding: FragmentCameraBinding) :
    Function1<Pair<Int, Int>, Unit> {
    override fun invoke(captureInfo: Pair<Int, Int>) {
        SdkLogger.debug("CameraFragment", "Camera iso = ${captureInfo.first} time = ${captureInfo.second}")
        binding.cameraOverlayView.setExposureInfo(captureInfo.first, captureInfo.second)
    }
}
