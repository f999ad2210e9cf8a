package com.fenriro.sdk.core.encoding.sync

import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Sync audio and video while encoder starts. Allows sync processing with condition
 */
class EncoderAudioVideoStartSync {
    @Volatile
    private var startAudioTimestamp = 0L
    @Volatile
    private var startVideoTimestamp = 0L

    private val startLock = ReentrantLock()
    private val startLockCondition: Condition = startLock.newCondition()

    /**
     * Returns true when audio has started at or before the given video frame time.
     */
    fun onVideoFramePending(timestampNs: Long): Boolean {
        // Zero means audio has not started yet, so no frame can pass.
        return startAudioTimestamp != 0L && startAudioTimestamp <= timestampNs
    }

    fun onVideoFrameReceived(timestampNs: Long) {
        // Set before signalling so the woken audio thread reads the video start time.
        startVideoTimestamp = timestampNs
        // if audio encoding is pending - updates video start time and let encoder know that video is started
        startLock.withLock {
            // If no audio thread waits, the signal is lost, but the timestamp already set keeps
            // later audio from waiting.
            startLockCondition.signal()
        }
    }

    fun onAudioFrameReceived(timestampNs: Long): Long {
        // if audio encoding is pending - save start time until signal from video thread
        if (startVideoTimestamp == 0L) {
            // Audio blocks until video arrives and then uses the video start time instead of its
            // own.
            startAudioTimestamp = timestampNs
            return startLock.withLock {
                while (startVideoTimestamp == 0L) {
                    startLockCondition.await()
                }
                startVideoTimestamp
            }
        }

        return timestampNs
    }
}
