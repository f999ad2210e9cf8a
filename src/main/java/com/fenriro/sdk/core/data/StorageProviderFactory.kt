package com.fenriro.sdk.core.data

/**
 * Gives the storage of the current session.
 */
interface StorageProviderFactory {
    fun getStorageProvider(): MediaSessionStorageProvider
}
