/*
 * Holds up to maxSize values in an Android LruCache, expiring each expirationTimeMs after its last
 * set; a side map keeps per-key deadlines, trimmed by the eviction hook.
 */
package com.fenriro.sdk.core.collection

import android.os.SystemClock
import android.util.LruCache

/**
 * Implementation of LRU Cache with an expiration time feature.
 */
class ExpiringLruCache<K, V>(private val maxSize: Int, private val expirationTimeMs: Long) {

    private val lruCache = LruCacheInternal()
    private val expirationTimeMap = HashMap<K, Long>(maxSize)

    @Synchronized
    operator fun get(key: K): V? {
        val result = lruCache[key]
        // Expiry is checked only on read: set at 1000 ms with expirationTimeMs 500, a get at 1500
        // removes the entry and returns null.
        if (result != null && getCurrentTimeMs() >= getExpirationTimeFor(key)) {
            remove(key)
            return null
        }
        return result
    }

    @Synchronized
    operator fun set(key: K, value: V): V? {
        val result = lruCache.put(key, value)
        // Stored after put, since replacing a key fires entryRemoved, which clears its old
        // deadline.
        val expirationTimeMs = getCurrentTimeMs() + expirationTimeMs
        expirationTimeMap[key] = expirationTimeMs
        return result
    }

    private fun remove(key: K): V? {
        return lruCache.remove(key)
    }

    private fun getExpirationTimeFor(key: K): Long {
        return expirationTimeMap[key] ?: 0
    }

    private fun removeExpirationTime(key: K) {
        expirationTimeMap.remove(key)
    }

    private fun getCurrentTimeMs(): Long {
        return SystemClock.elapsedRealtime()
    }

    private inner class LruCacheInternal : LruCache<K, V>(maxSize) {

        override fun entryRemoved(evicted: Boolean, key: K, oldValue: V, newValue: V?) {
            removeExpirationTime(key)
        }

    }
}
