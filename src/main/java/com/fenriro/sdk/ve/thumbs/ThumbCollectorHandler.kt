package com.fenriro.sdk.ve.thumbs

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Sends requests to a ThumbCollectorThread; all work is done on that thread.
 */
class ThumbCollectorHandler internal constructor(
    looper: Looper,
    private val collector: ThumbCollectorThread
) : Handler(looper) {

    private var lastParams: ThumbRequestParams? = null

    /**
     * False when the params are the ones sent last or the thread has stopped.
     */
    fun sendRequestParams(params: ThumbRequestParams): Boolean {
        if (params == lastParams) return false
        lastParams = params
        return sendMessage(obtainMessage(MSG_REQUEST_PARAMS, params))
    }

    fun sendCollectFirstFrames(): Boolean = sendEmptyMessage(MSG_COLLECT_FIRST_FRAMES)

    /**
     * One source time range per video of the params, LongRange.EMPTY for none. Older range
     * requests still waiting are dropped.
     */
    fun sendCollectVideoRangeMs(ranges: List<LongRange>): Boolean {
        removeMessages(MSG_COLLECT_RANGES)
        return sendMessage(obtainMessage(MSG_COLLECT_RANGES, ranges))
    }

    fun sendShutdown(): Boolean {
        removeCallbacksAndMessages(null)
        return sendEmptyMessage(MSG_SHUTDOWN)
    }

    @Suppress("UNCHECKED_CAST")
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            MSG_REQUEST_PARAMS -> collector.setRequestParams(msg.obj as ThumbRequestParams)
            MSG_COLLECT_FIRST_FRAMES -> collector.collectFirstFrames()
            MSG_COLLECT_RANGES -> collector.collectRanges(msg.obj as List<LongRange>)
            MSG_SHUTDOWN -> collector.shutdown()
        }
    }

    private companion object {
        const val MSG_REQUEST_PARAMS = 1
        const val MSG_COLLECT_FIRST_FRAMES = 2
        const val MSG_COLLECT_RANGES = 3
        const val MSG_SHUTDOWN = 4
    }
}
