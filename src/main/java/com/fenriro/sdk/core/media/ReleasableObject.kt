package com.fenriro.sdk.core.media

/**
 * Holds resources that have to be freed by [release].
 */
interface ReleasableObject {
    fun release()
}
