package com.fenriro.sdk.core.ui.ext

import java.io.File

/**
 * Deletes the folder with everything in it; true when nothing of it is left.
 */
fun File.deleteDir(): Boolean = deleteRecursively()

/**
 * Lists the files under this folder, one a line with its size, for debug logs.
 */
fun File.editorDebugMessage(): String =
    walkTopDown().joinToString(separator = "\n") { file ->
        val path = file.relativeTo(this).path.ifEmpty { file.name }
        if (file.isDirectory) "$path/" else "$path (${file.length()} bytes)"
    }
