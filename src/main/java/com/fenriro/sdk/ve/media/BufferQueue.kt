package com.fenriro.sdk.ve.media

/**
 * Counts the free places of a bounded queue of buffers and tells callbacks whenever the count
 * changes.
 */
class BufferQueue(val capacity: Int) {

    fun interface Callback {
        fun onBufferQueueStatusUpdated(freeBuffers: Int)
    }

    private val callbacks = java.util.concurrent.CopyOnWriteArrayList<Callback>()

    @Volatile
    var availableBuffers: Int = capacity
        private set

    fun addCallback(callback: Callback) {
        callbacks += callback
    }

    fun removeCallback(callback: Callback) {
        callbacks -= callback
    }

    /**
     * Takes a place; false when none is free.
     */
    fun acquire(): Boolean {
        val taken = synchronized(this) {
            if (availableBuffers == 0) false else {
                availableBuffers--
                true
            }
        }
        if (taken) notifyCallbacks()
        return taken
    }

    /**
     * Gives back count places, never more than the capacity.
     */
    fun release(count: Int = 1) {
        synchronized(this) {
            availableBuffers = (availableBuffers + count).coerceAtMost(capacity)
        }
        notifyCallbacks()
    }

    private fun notifyCallbacks() {
        val free = availableBuffers
        callbacks.forEach { it.onBufferQueueStatusUpdated(free) }
    }
}
