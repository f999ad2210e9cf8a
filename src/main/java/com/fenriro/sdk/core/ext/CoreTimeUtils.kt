/*
 * Converts durations between seconds, milliseconds, microseconds and nanoseconds; the two
 * top-level functions at the end just forward to the object.
 */
package com.fenriro.sdk.core.ext

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Conversions between time units.
 */
object CoreTimeUtils {

    @JvmStatic
    fun milli2sec(ms: Long): Double = ms / 1000.0

    @JvmStatic
    fun milli2micro(ms: Long): Long = TimeUnit.MILLISECONDS.toMicros(ms)

    @JvmStatic
    fun micro2milli(us: Long): Long = TimeUnit.MICROSECONDS.toMillis(us)

    /**
     * TimeUnit truncates rather than rounds, so 1_999_999 ns gives 1 ms; micro2milli truncates the
     * same way.
     */
    @JvmStatic
    fun nano2milli(ns: Long): Long = TimeUnit.NANOSECONDS.toMillis(ns)

    /**
     * Nanoseconds as milliseconds with three decimals, e.g. 1_234_567 gives "1.235".
     */
    @JvmStatic
    fun formatNsToMs(ns: Long): String = String.format(Locale.US, "%.3f", ns / 1_000_000.0)
}

fun milli2micro(ms: Long): Long = CoreTimeUtils.milli2micro(ms)

fun micro2milli(us: Long): Long = CoreTimeUtils.micro2milli(us)
