package com.fenriro.sdk.ve.processing

/**
 * Told when encoding a media fails.
 */
fun interface EncodingErrorListener {
    fun onEncodingErrorOccurred(e: Throwable)
}
