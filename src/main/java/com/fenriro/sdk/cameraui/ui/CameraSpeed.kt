/*
 * Pairs each core Speed value with a string resource for display, and maps a Speed back to its
 * entry.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.annotation.StringRes
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.ui.Speed

enum class CameraSpeed(val speed: Speed, @StringRes val textRes: Int) {
    X05(Speed.X05, R.string.speed_0_5),
    X1(Speed.X1, R.string.speed_1),
    X2(Speed.X2, R.string.speed_2),
    X3(Speed.X3, R.string.speed_3);

    companion object {
        val DEFAULT = X1

        fun fromSpeed(speed: Speed): CameraSpeed {
            // Any Speed with no matching entry falls back to DEFAULT, which is X1.
            return values().firstOrNull { it.speed == speed } ?: DEFAULT
        }
    }
}
