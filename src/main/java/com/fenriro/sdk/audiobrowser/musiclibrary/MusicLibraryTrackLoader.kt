package com.fenriro.sdk.audiobrowser.musiclibrary

/**
 * Integer division truncates toward zero, e.g. 1_999_999 ns gives 1 ms.
 */
fun Long.parseNsToMs() = this / 1_000_000
