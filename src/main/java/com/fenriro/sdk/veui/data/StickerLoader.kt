package com.fenriro.sdk.veui.data

import java.io.File
import java.io.IOException

/**
 * Downloads a sticker's file.
 */
interface StickerLoader {
    /** Writes the content at url into file; throws StickerLoadingException when it cannot. */
    fun loadStickerFile(file: File, url: String)
}

class StickerLoadingException(message: String, cause: Throwable? = null) : IOException(message, cause)
