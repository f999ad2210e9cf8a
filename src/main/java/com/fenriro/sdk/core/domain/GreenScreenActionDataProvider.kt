package com.fenriro.sdk.core.domain

import android.content.Context
import android.net.Uri
import androidx.core.net.toFile
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.media.ReleasableObject

/**
 * For the green screen effect, whose background is a picture chosen by the user.
 *
 * @param storageEffectsDir directory the AR effects are stored in
 */
class GreenScreenActionDataProvider(
    private val context: Context,
    override val effectInfo: ArEffectInfo,
    private val storageEffectsDir: String,
    private val imageConverter: ImageConverter
) : EffectPlayerActionDataProvider, ReleasableObject {

    private val preparedBackgrounds = mutableListOf<Uri>()

    /**
     * Converts the picture at [sourceUri] into a rotated JPEG the effect can read; Uri.EMPTY when
     * it cannot be read.
     */
    fun prepareBackground(sourceUri: Uri): Uri {
        val result = imageConverter.convert(sourceUri)
        if (result != Uri.EMPTY && result != sourceUri) {
            preparedBackgrounds.add(result)
        }
        return result
    }

    /**
     * Deletes the pictures made by [prepareBackground].
     */
    override fun release() {
        preparedBackgrounds.forEach { uri ->
            if (uri.scheme == "file") uri.toFile().delete()
        }
        preparedBackgrounds.clear()
    }
}
