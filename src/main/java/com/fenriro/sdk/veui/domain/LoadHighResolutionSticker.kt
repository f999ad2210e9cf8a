/*
 * Passes the saved gif's file and the url to the sticker loader, then marks the matching timeline
 * sticker as high-resolution through updateEffect. A StickerLoadingException from the loader is
 * logged and ends the call. If no sticker with that uuid is on the timeline by then, nothing is
 * updated.
 */
package com.fenriro.sdk.veui.domain

import android.net.Uri
import android.os.ParcelUuid

import androidx.core.net.toFile

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.data.StickerLoadingException
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "VEV2EffectsManager"

internal suspend fun EffectsManager.loadHighResolutionSticker(
    uuid: ParcelUuid,
    url: String,
    sourceUri: Uri
) {
    try {
        SdkLogger.debug(TAG, "Load high resolution sticker = $uuid, url = $url")
        stickerLoader.loadStickerFile(sourceUri.toFile(), url)
    } catch (e: StickerLoadingException) {
        SdkLogger.warning(TAG, "Cannot load high resolution sticker", throwable = e)
        return
    }

    try {
        // Main is required because updateEffect publishes content and selection through LiveData.
        withContext(Dispatchers.Main) {
            val stickerEffect = getEffects(true)
                .firstOrNull { it.uuid == uuid }
            if (stickerEffect is ObjectEffect.StickerEffect) {
                val updatedStickerEffect = stickerEffect.copy(isHiRes = true)
                updateEffect(updatedStickerEffect)
            }
        }
    } catch (e: StickerLoadingException) {
        SdkLogger.warning(TAG, "Cannot load high resolution sticker", throwable = e)
    }
}
