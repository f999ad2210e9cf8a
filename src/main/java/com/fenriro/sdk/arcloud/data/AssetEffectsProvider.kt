/*
 * Builds mask effect entries from a list of effect names, and copies each effect's asset folder
 * into storage before describing it. LUT loading is handed on to ColorEffectRepository.
 */
package com.fenriro.sdk.arcloud.data

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import java.io.File

class AssetEffectsProvider(
    private val context: Context,
    private val arEffectsResourceManager: ArEffectsResourceManager,
    private val arEffectsAssetsManager: ArEffectsAssetsManager,
    private val colorEffectRepository: ColorEffectRepository
) {

    fun loadMaskEffects(effects: List<String>): List<ArEffect> {
        Log.d(TAG, "loadMaskEffects")
        // For the name "glasses", the effect directory is storageEffectsDir/glasses and the
        // preview is expected at storageEffectsDir/glasses/preview.png inside the copied folder.
        return effects.map { name ->
            val effectDirUri =
                Uri.parse(arEffectsResourceManager.storageEffectsDir.absolutePath).buildUpon()
                    .appendPath(name)
                    .build()
            val effectPreviewUri = effectDirUri.buildUpon()
                .appendPath("preview.png")
                .build()

            val target = File(effectDirUri.toString())
            // The directory has to exist before prepareEffect runs, because copyData recreates a
            // target directory only when it already exists.
            target.mkdirs()

            val assetEffectsPath = arEffectsAssetsManager.createAssetEffectsDirPath(name)
            arEffectsResourceManager.prepareEffect(effectDirUri, assetEffectsPath)

            // 1001 marks a mask effect
            ArEffect(
                name.hashCode(),
                name,
                effectDirUri.toString(),
                effectPreviewUri.toString(),
                null,
                true,
                1001
            )
        }
    }

    /**
     * Returns ColorEffectRepository's cached list unless that list is empty.
     */
    fun loadLutsEffects(): List<ArEffect> = colorEffectRepository.load(context)

    companion object {
        private const val TAG = "AssetEffectsProvider"
    }
}
