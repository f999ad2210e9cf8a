package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.effects.ArEffectInfo

/**
 * Supplies the data an AR effect needs from the app while it is applied.
 */
interface EffectPlayerActionDataProvider {
    val effectInfo: ArEffectInfo
}

/**
 * For effects that need no data from the app.
 */
class DefaultActionDataProvider(
    override val effectInfo: ArEffectInfo
) : EffectPlayerActionDataProvider

/**
 * For the scanner effect, which loads pictures of the gallery.
 */
class ScannerActionDataProvider(
    override val effectInfo: ArEffectInfo
) : EffectPlayerActionDataProvider
