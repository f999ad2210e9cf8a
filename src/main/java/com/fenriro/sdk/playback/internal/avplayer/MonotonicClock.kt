/*
 * Gives microsecond timestamps from SystemClock.uptimeMillis, which pauses during deep sleep.
 */
package com.fenriro.sdk.playback.internal.avplayer

import android.os.SystemClock
import com.fenriro.sdk.core.ext.milli2micro

object MonotonicClock {

    val currentMonoUs: Long
        get() = milli2micro(SystemClock.uptimeMillis())
}
