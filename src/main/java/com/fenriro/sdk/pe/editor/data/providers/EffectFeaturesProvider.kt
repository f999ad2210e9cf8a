package com.fenriro.sdk.pe.editor.data.providers

/**
 * Strips only the plain space character, so tabs and newlines remain.
 */
internal fun String.removeSpaces() = replace(" ", "")
