/*
 * Creates threads that first set their own Android priority, limited to -19..19, and then run the
 * task. A null task just exits.
 */
package com.fenriro.sdk.playback.internal.utils

import java.util.concurrent.ThreadFactory

class PrioritizedThreadFactory(private val priority: Int) : ThreadFactory {
    override fun newThread(r: Runnable?): Thread {
        return Thread {
            android.os.Process.setThreadPriority(android.os.Process.myTid(), priority.coerceIn(-19, 19))
            r?.run()
        }
    }

}
