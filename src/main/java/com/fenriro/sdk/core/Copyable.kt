package com.fenriro.sdk.core

/**
 * An object that can make an independent copy of itself.
 */
interface Copyable<T> {
    fun createCopy(): T
}
