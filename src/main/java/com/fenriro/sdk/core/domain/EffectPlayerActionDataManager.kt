package com.fenriro.sdk.core.domain

import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.effects.ArEffectInfo

/**
 * Creates the [EffectPlayerActionDataProvider] of the applied AR effect and keeps it until the
 * next one or [release].
 */
interface EffectPlayerActionDataManager {

    fun createProvider(arEffectInfo: ArEffectInfo): EffectPlayerActionDataProvider

    /**
     * False when the effect cannot be applied on this device or with this licence.
     */
    fun isEffectAvailable(effect: ArEffect): Boolean

    fun release()
}
