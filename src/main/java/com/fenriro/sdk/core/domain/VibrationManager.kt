package com.fenriro.sdk.core.domain

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * Gives haptic feedback.
 */
interface VibrationManager {

    /**
     * A short tap (30 ms) of the device's vibrator, where it has one.
     */
    fun vibrate(context: Context) {
        context.getSystemService(Vibrator::class.java)
            ?.vibrate(VibrationEffect.createOneShot(30L, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}
