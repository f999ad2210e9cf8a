package com.fenriro.sdk.core.media

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Gives byte buffers for media samples and takes them back for reuse.
 */
interface MediaBufferProvider {

    /**
     * A buffer of at least [size] bytes, positioned at 0 with its limit at [size].
     */
    fun obtain(size: Int): ByteBuffer

    fun release(buffer: ByteBuffer)
}

/**
 * Keeps up to [capacity] released buffers for reuse; beyond that released buffers are dropped.
 */
class DefaultMediaBufferProvider(private val capacity: Int) : MediaBufferProvider {

    private val pool = ArrayDeque<ByteBuffer>()

    @Synchronized
    override fun obtain(size: Int): ByteBuffer {
        val index = pool.indexOfFirst { it.capacity() >= size }
        val buffer = if (index >= 0) {
            pool.removeAt(index)
        } else {
            ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder())
        }
        buffer.clear()
        buffer.limit(size)
        return buffer
    }

    @Synchronized
    override fun release(buffer: ByteBuffer) {
        if (pool.size < capacity && pool.none { it === buffer }) {
            pool.addLast(buffer)
        }
    }
}
