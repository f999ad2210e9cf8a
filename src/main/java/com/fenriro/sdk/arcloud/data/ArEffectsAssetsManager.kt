package com.fenriro.sdk.arcloud.data

/**
 * Paths of the effects bundled in the app assets.
 */
class ArEffectsAssetsManager {

    /**
     * Example: "Beard" gives "bnb-resources/effects/Beard".
     */
    fun createAssetEffectsDirPath(name: String): String = "$ASSETS_ROOT/$DIR_EFFECTS/$name"

    /**
     * Example: "Warm.png" gives "bnb-resources/luts/Warm.png".
     */
    fun createAssetLutsFilePath(fileName: String): String = "$ASSETS_ROOT/$DIR_LUTS/$fileName"

    private companion object {
        const val ASSETS_ROOT = "bnb-resources"
        const val DIR_EFFECTS = "effects"
        const val DIR_LUTS = "luts"
    }
}
