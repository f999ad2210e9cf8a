package com.fenriro.sdk.core

/**
 * Sets up and releases the engine resources the effect players need.
 */
interface EditorUtilityManager {
    fun initialize()
    fun isInitialized(): Boolean
    fun release()
}

/**
 * Used where the effect engine is not available: there is nothing to set up.
 */
class EmptyUtilityManager : EditorUtilityManager {
    override fun initialize() = Unit
    override fun isInitialized() = false
    override fun release() = Unit
}
