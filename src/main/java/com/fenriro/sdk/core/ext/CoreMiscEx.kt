package com.fenriro.sdk.core.ext

import android.graphics.Bitmap
import android.os.Bundle
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.math.max
import kotlin.math.roundToInt

private const val EXTRA_USE_EDITOR_V2 = "EXTRA_USE_EDITOR_V2"

/**
 * Whether the bundle asks for the V2 editor; false without the flag.
 */
fun Bundle?.supportsEditorV2(): Boolean = this?.getBoolean(EXTRA_USE_EDITOR_V2, false) ?: false

/**
 * Scales down so that the longer side is at most [maxSize], keeping the aspect ratio; a bitmap
 * that fits already is returned as it is.
 */
fun Bitmap.scaleToMaxSize(maxSize: Int): Bitmap {
    val longerSide = max(width, height)
    if (longerSide <= maxSize) return this
    val scale = maxSize.toFloat() / longerSide
    return Bitmap.createScaledBitmap(
        this,
        (width * scale).roundToInt().coerceAtLeast(1),
        (height * scale).roundToInt().coerceAtLeast(1),
        true
    )
}

/**
 * True when the error, or one of its causes, comes from the network being unreachable.
 */
fun Throwable.isNetworkUnavailableError(): Boolean = generateSequence(this) { it.cause }.any {
    it is VideoEditorNetworkUnavailableException ||
        it is UnknownHostException ||
        it is ConnectException ||
        it is SocketTimeoutException
}

val Throwable.isNetworkUnavailableError: Boolean
    @JvmName("hasNetworkUnavailableError")
    get() = isNetworkUnavailableError()
