package com.fenriro.sdk.effectplayer.adapter

import android.opengl.EGL14
import com.fenriro.sdk.core.gl.EglCore

// Runs the work on a thread with a current EGL context bound to no surface.
internal class AutoCutRenderThread(work: () -> Unit) : Thread({
    /**
     * The EGL context and display are released once the work ends.
     */
    val egl = EglCore(null, 2).apply {
        makeCurrent(EGL14.EGL_NO_SURFACE)
    }

    /**
     * The work starts only after the context is current on this thread.
     */
    try {
        work()
    } finally {
        egl.release()
    }
})
