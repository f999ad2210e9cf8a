/*
 * Pools VideoPlayer objects so callers reuse them. getInstance takes a pooled player, or makes one
 * through the factory, and sizes it; releaseInstance resets it and returns it to the pool; clear
 * releases pooled players, optionally waiting first until every acquired one is back. All three
 * share the available list and acquiredCount under one lock, whose condition wakes a waiting
 * clear.
 */
package com.fenriro.sdk.playback

import android.util.Size
import com.fenriro.sdk.ve.effects.Effects
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class VideoPlayerProvider(private val playerFactory: VideoPlayerFactory) {

    private val available: MutableList<VideoPlayer> = mutableListOf()
    private val lock = ReentrantLock()

    @Volatile
    private var acquiredCount = 0
    private val acquiredCondition = lock.newCondition()

    fun getInstance(size: Size): VideoPlayer {
        lock.withLock {
            if (available.isEmpty()) {
                available.add(playerFactory.provideVideoPlayer())
            }

            val player = available.removeFirst()
            acquiredCount++

            if (!player.isPrepared) {
                player.prepare(size)
            } else {
                player.setVideoSize(size)
            }

            return player
        }
    }

    fun releaseInstance(videoPlayer: VideoPlayer) {
        lock.withLock {
            videoPlayer.apply {
                pause()
                setVideoRanges(emptyList())
                setEffects(Effects())
                seekTo(0, false)
                setCallback(null)
                setMaskEffectsListener(null)
            }

            available.add(videoPlayer)
            acquiredCount--

            acquiredCondition.signalAll()
        }
    }

    fun clear(wait: Boolean) {
        lock.withLock {
            if (wait) {
                // await gives up the lock while waiting so releaseInstance can run; clear releases
                // only players in the pool, not acquired ones.
                while (acquiredCount != 0) {
                    acquiredCondition.await()
                }
            }

            available.forEach {
                it.release(wait)
            }

            available.clear()
        }
    }
}
