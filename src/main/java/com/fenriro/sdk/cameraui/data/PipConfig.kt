package com.fenriro.sdk.cameraui.data

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Picture-in-picture recording: [video] plays beside the camera; Uri.EMPTY means no PiP.
 * With [openPictureInPictureSettings] the layout settings open as soon as the camera shows.
 */
@Parcelize
data class PipConfig(
    val video: Uri,
    val openPictureInPictureSettings: Boolean = false
) : Parcelable
