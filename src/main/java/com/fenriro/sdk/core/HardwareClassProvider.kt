/*
 * Rates the device once, lazily, from the system low-RAM flag, total memory and processor count.
 */
package com.fenriro.sdk.core

import android.app.ActivityManager
import android.content.Context
import com.fenriro.sdk.utils.HardwareClass

/**
 * Rates the device from its memory and processor count. The rating is made once.
 */
class HardwareClassProvider(private val context: Context) {

    /**
     * With PUBLICATION, concurrent first calls may each compute a rating, but only the first
     * stored result is returned to every caller.
     */
    private val hardwareClass: HardwareClass by lazy(LazyThreadSafetyMode.PUBLICATION) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo().also { activityManager.getMemoryInfo(it) }
        val cores = Runtime.getRuntime().availableProcessors()
        when {
            // The low-RAM flag or less than 2 GiB gives LOW. At least 4 GiB together with at least
            // 6 cores gives HIGH. Everything else is MEDIUM, for example 6 GiB with 4 cores, or 3
            // GiB with 8 cores.
            activityManager.isLowRamDevice || memoryInfo.totalMem < LOW_MEMORY_BYTES -> HardwareClass.LOW
            memoryInfo.totalMem >= HIGH_MEMORY_BYTES && cores >= HIGH_CORES -> HardwareClass.HIGH
            else -> HardwareClass.MEDIUM
        }
    }

    fun provideHardwareClass(): HardwareClass = hardwareClass

    private companion object {
        /**
         * Long literals are needed: 2 × 1024³ is 2147483648, one above Int.MAX_VALUE.
         */
        const val LOW_MEMORY_BYTES = 2L * 1024 * 1024 * 1024
        const val HIGH_MEMORY_BYTES = 4L * 1024 * 1024 * 1024
        const val HIGH_CORES = 6
    }
}

/**
 * Face AR needs at least a mid-range device.
 */
val HardwareClass.supportsFaceAR: Boolean
    get() = this != HardwareClass.LOW
