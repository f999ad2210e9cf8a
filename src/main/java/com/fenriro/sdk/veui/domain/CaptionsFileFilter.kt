/*
 * Accepts a file when its path ends with m4a and contains caption_.
 */
package com.fenriro.sdk.veui.domain

import java.io.File

internal object CaptionsFileFilter : (File) -> Boolean {
    override fun invoke(file: File): Boolean {
        val path = file.toString()
        return path.endsWith("m4a") && path.contains("caption_")
    }
}
