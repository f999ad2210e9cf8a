package com.fenriro.sdk.core

import java.io.File

/**
 * Told when an encoded media file is complete, with its duration in milliseconds, or that it
 * failed with [e].
 */
fun interface MediaEncodingCompletedListener {
    fun onMediaEncodingCompleted(file: File, durationMs: Long, e: Throwable?)
}
