/*
 * Loads a sticker file for a URL from a local file URI, then applies the hi-res GIF on the main
 * dispatcher. A StickerLoadingException only logs a warning and skips applying; other exceptions
 * propagate.
 */
package com.fenriro.sdk.veui.ui.editor

import android.net.Uri
import android.os.ParcelUuid
import androidx.core.net.toFile
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.data.StickerLoadingException
import kotlinx.coroutines.withContext

internal suspend fun EditorViewModel.loadHiResGif(sourceUri: Uri, url: String, effectUuid: ParcelUuid) {
    try {
        // toFile fails for a non-file URI, and that error is not caught here.
        val sourceFile = sourceUri.toFile()
        stickerLoader.loadStickerFile(sourceFile, url)
        // Switch to the main thread once the file is loaded.
        withContext(CoroutineDispatcherProvider.main) {
            applyHiResGif(effectUuid)
        }
    } catch (e: StickerLoadingException) {
        SdkLogger.warning("EditorViewModel", "Cannot load hi res gif", e)
    }
}
