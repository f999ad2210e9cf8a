package com.fenriro.sdk.effectplayer.adapter

import android.opengl.EGL14
import com.fenriro.sdk.core.gl.EglCore

// Runs the work on a thread with a current EGL context bound to no surface.
internal class AutoCutRenderThread(work: () -> Unit) : Thread({
    /**
     * The EglCore is never released here; it lives as long as this thread.
     */
    EglCore(null, 2).apply {
        makeCurrent(EGL14.EGL_NO_SURFACE)
    }

    /**
     * The work starts only after the context is current on this thread.
     */
    work()
})
