package com.fenriro.sdk.arcloud.data.source

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class ArEffectsRepositoryProvider(
    private val arEffectsRepository: ArEffectsRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * @param prioritizedMasks mask names passed to [ArEffectsRepository.prepareInitialEffects]
     * before the repository is returned.
     */
    fun provide(prioritizedMasks: Set<String>): ArEffectsRepository {
        // Runs on every call, before the repository is handed back.
        arEffectsRepository.prepareInitialEffects(prioritizedMasks)
        // Always the same instance given to the constructor, never a new one.
        return arEffectsRepository
    }
}
