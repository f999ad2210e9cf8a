package com.fenriro.sdk.core.license

import org.json.JSONObject

/**
 * Features granted by the licence. The default value has every feature off: that is the licence
 * of an invalid, expired or unreadable token.
 */
data class License(
    val supportsVeSdk: Boolean = false,
    val supportsPhotoEditor: Boolean = false,
    val supportsFaceAR: Boolean = false,
    val faceARonlyForPhotoEditor: Boolean = false,
    val maxFaces: Int = 0,
    val supportsBgSeparation: Boolean = false,
    val supportsAutoCut: Boolean = false,
    val supportsMusicLibrary: Boolean = false,
    val supportsFeedFM: Boolean = false,
    val supportsSoundstripe: Boolean = false,
    val postProcessingEffects: Set<Long> = emptySet(),
    val arCloudUrl: String? = null,
    val collectStats: Boolean = false,
    val collectVEAnalytics: Boolean = false
) {

    companion object {
        /**
         * Every feature off.
         */
        val EMPTY = License()

        /**
         * The licence the manager holds now.
         */
        val instance: License
            get() = FenriroLicenseManager.license

        /**
         * Reads the licence JSON handed out by the native licence layer; a missing key keeps that
         * feature off.
         */
        internal fun fromJson(json: String): License {
            val jo = JSONObject(json)
            val effects = jo.optJSONArray("postProcessingEffects")
            return License(
                supportsVeSdk = jo.optBoolean("supportsVeSdk", false),
                supportsPhotoEditor = jo.optBoolean("supportsPhotoEditor", false),
                supportsFaceAR = jo.optBoolean("supportsFaceAR", false),
                faceARonlyForPhotoEditor = jo.optBoolean("faceARonlyForPhotoEditor", false),
                maxFaces = jo.optInt("maxFaces", 0),
                supportsBgSeparation = jo.optBoolean("supportsBgSeparation", false),
                supportsAutoCut = jo.optBoolean("supportsAutoCut", false),
                supportsMusicLibrary = jo.optBoolean("supportsMusicLibrary", false),
                supportsFeedFM = jo.optBoolean("supportsFeedFM", false),
                supportsSoundstripe = jo.optBoolean("supportsSoundstripe", false),
                postProcessingEffects = if (effects == null) {
                    emptySet()
                } else {
                    (0 until effects.length()).map { effects.getLong(it) }.toSet()
                },
                arCloudUrl = jo.optString("arCloudUrl").takeIf { it.isNotEmpty() },
                collectStats = jo.optBoolean("collectStats", false),
                collectVEAnalytics = jo.optBoolean("collectVEAnalytics", false)
            )
        }
    }
}
