/*
 * Chooses and owns the action data provider for an AR effect, picking a scanner, green-screen or
 * default provider from the last segment of the effect path. createProvider releases the previous
 * provider before building a new one, so only the latest provider is kept in currentProvider.
 * release frees that provider if it is a ReleasableObject and clears the field. isEffectAvailable
 * gates the Background effect on license support and on a non-empty effect folder under
 * storageEffectsDir.
 */
package com.fenriro.sdk.ve.flow

import android.content.Context
import android.util.Log

import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.domain.DefaultActionDataProvider
import com.fenriro.sdk.core.domain.EffectPlayerActionDataManager
import com.fenriro.sdk.core.domain.EffectPlayerActionDataProvider
import com.fenriro.sdk.core.domain.GreenScreenActionDataProvider
import com.fenriro.sdk.core.domain.ImageConverter
import com.fenriro.sdk.core.domain.ScannerActionDataProvider
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.media.ReleasableObject

import java.io.File

class FenriroEffectPlayerActionDataManager(
    private val context: Context,
    private val storageEffectsDir: String,
    private val imageConverter: ImageConverter
) : EffectPlayerActionDataManager {

    private var currentProvider: EffectPlayerActionDataProvider? = null

    companion object {
        private const val SLASH = "/"
    }

    override fun createProvider(arEffectInfo: ArEffectInfo): EffectPlayerActionDataProvider {
        // Releases the old provider first, so it is freed before currentProvider is overwritten.
        release()

        // Drops one trailing slash so substringAfterLast gives the folder name, e.g.
        // "effects/Background/" becomes "effects/Background", whose last segment is "Background".
        val effectsPath = if (arEffectInfo.path.last().toString() == SLASH) {
            arEffectInfo.path.dropLast(1)
        } else {
            arEffectInfo.path
        }

        val provider = when {
            effectsPath.substringAfterLast(SLASH) == "XYScanner" -> {
                // copy sets shouldDownloadAlbum to true on a new ArEffectInfo and leaves the
                // caller's instance unchanged.
                ScannerActionDataProvider(arEffectInfo.copy(shouldDownloadAlbum = true))
            }
            effectsPath.substringAfterLast(SLASH) == "Background" -> {
                GreenScreenActionDataProvider(context, arEffectInfo, storageEffectsDir, imageConverter)
            }
            else -> DefaultActionDataProvider(arEffectInfo)
        }

        currentProvider = provider

        return provider
    }

    /**
     * Only an effect named "Background" is checked; every other name is reported available.
     */
    override fun isEffectAvailable(effect: ArEffect) = when (effect.name) {
        "Background" -> checkGreenScreenAvailable()
        else -> true
    }

    override fun release() {
        (currentProvider as? ReleasableObject)?.release()
        currentProvider = null
    }

    private fun checkGreenScreenAvailable(): Boolean {
        val directory = File(storageEffectsDir, "Background")
        // The license is checked before the folder. listFiles returns null when the path is not a
        // directory or cannot be read, and that case counts as empty.
        if (!FenriroLicenseManager.license.supportsBgSeparation) {
            Log.w("GreenScreenDialog", "!!! GREEN SCREEN FEATURE IS NOT AVAILABLE: background separation is not supported")
            return false
        } else if (!directory.exists() || (directory.listFiles() ?: emptyArray()).isEmpty()) {
            Log.w("GreenScreenDialog", "!!! GREEN SCREEN FEATURE IS NOT AVAILABLE: effect is not found")
            return false
        }
        return true
    }
}
