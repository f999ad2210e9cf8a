/*
 * Lists the LUT files bundled under a fixed assets folder and copies each one into storage. For
 * each file it builds a color filter entry with a localized title and a drawable preview, both
 * looked up by name. Results are cached in the effects list, so later calls return the same
 * entries until refresh is passed.
 */
package com.fenriro.sdk.arcloud.data

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.ext.getDrawableResourceByName
import com.fenriro.sdk.arcloud.ext.getStringResourceByName
import com.fenriro.sdk.arcloud.ext.getUriToResource
import java.io.File
import java.util.Locale

class ColorEffectRepository(
    private val arEffectsResourceManager: ArEffectsResourceManager,
    private val arEffectsAssetsManager: ArEffectsAssetsManager
) {

    /**
     * Filled by load. An empty list counts as not loaded, so an asset folder with no files is
     * listed again on every call.
     */
    private val effects = mutableListOf<ArEffect>()

    fun load(context: Context, refresh: Boolean = false): List<ArEffect> = if (effects.isNotEmpty() && !refresh) {
        effects
    } else {
        effects.clear()

        // A null listing from the asset manager gives an empty result rather than an error.
        val loaded = context.assets
            .list(GLOBAL_LUT_FILTERS_PATH)
            ?.toList()
            ?.map { fileName ->

                val effectName = File(fileName).nameWithoutExtension
                // For the file "Warm.png", the target is storageLutsDir/Warm.png, the preview
                // drawable name is "warm" and the title resource name is "color_filter_Warm".
                val effectDirUri =
                    Uri.parse(arEffectsResourceManager.storageLutsDir.absolutePath).buildUpon()
                        .appendPath(fileName)
                        .build()

                // If no drawable matches, previewUri stays null, and its toString() later yields
                // the text "null".
                val previewUri = context.getDrawableResourceByName(effectName.lowercase(Locale.getDefault()))
                    ?.run { context.getUriToResource(this) }
                val assetLutsFilePath = arEffectsAssetsManager.createAssetLutsFilePath(fileName)

                arEffectsResourceManager.prepareEffect(effectDirUri, assetLutsFilePath)

                // 1000 marks a color filter
                ArEffect(
                    effectName.hashCode(),
                    context.getStringResourceByName(
                        localizableColorFilterResourceName(effectName)
                    )?.run {
                        // Any failure reading the string falls back to the raw effect name, as a
                        // missing resource id also does.
                        try {
                            context.getString(this)
                        } catch (e: Throwable) {
                            Log.d(
                                TAG,
                                "Cannot access color filter localization by name = $effectName"
                            )
                            effectName
                        }
                    } ?: effectName,
                    effectDirUri.toString(),
                    previewUri.toString(),
                    null,
                    true,
                    1000
                )
            }
            ?: emptyList()

        // The cache is filled only after every file has been copied, so an exception during
        // copying leaves it empty after the clear above.
        effects += loaded

        loaded
    }

    private fun localizableColorFilterResourceName(name: String) = "$COLOR_FILTER_RES_PREFIX$name"

    private companion object {
        private const val TAG = "ColorEffectRepository"
        private const val GLOBAL_LUT_FILTERS_PATH = "bnb-resources/luts"
        private const val COLOR_FILTER_RES_PREFIX = "color_filter_"
    }
}
