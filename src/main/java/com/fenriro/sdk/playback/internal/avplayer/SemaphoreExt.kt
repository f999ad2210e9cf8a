/*
 * Runs a block while holding one semaphore permit.
 */
package com.fenriro.sdk.playback.internal.avplayer

import java.util.concurrent.Semaphore

inline fun <T> Semaphore.withLock(block: () -> T): T {
    // Acquiring outside the try means an interrupted acquire releases nothing.
    acquire()
    try {
        return block()
    } finally {
        release()
    }
}
