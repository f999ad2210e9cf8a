package com.fenriro.sdk.core.collection

import java.util.LinkedList

/**
 * A [LinkedList] with a limit on the capacity.
 * Each element addition which exceeds the limit removes the first element from the head, computationally cheap.
 */
class LimitedQueue<E : Any>(private val limit: Int) : LinkedList<E>() {

    init {
        // A zero or negative limit throws IllegalStateException.
        check(limit > 0)
    }

    override val size: Int
        get() = super.size

    override fun add(element: E): Boolean {
        // Adds first, then trims. With limit 3, adding a fourth element drops the oldest.
        super.add(element)
        if (size > limit) {
            removeFirst()
        }
        return true
    }
}
