package com.fenriro.sdk.ve.data.aspect

import android.os.Parcelable
import com.fenriro.sdk.core.AspectRatio

/**
 * An aspect the editor can crop the video to.
 */
interface AspectSettings : Parcelable {
    val aspectRatio: AspectRatio
}
