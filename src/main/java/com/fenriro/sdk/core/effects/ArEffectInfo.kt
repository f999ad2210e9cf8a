package com.fenriro.sdk.core.effects

/**
 * What an AR effect at [path] needs.
 *
 * @param shouldDownloadAlbum the effect works on pictures of the gallery
 * @param duration length of the effect in milliseconds, null when it has none
 */
data class ArEffectInfo(
    val path: String,
    val usesBgSeparation: Boolean,
    val usesTouches: Boolean,
    val shouldDownloadAlbum: Boolean = false,
    val duration: Long? = null
)
