package com.fenriro.sdk.core.gl

import android.opengl.EGL14
import android.opengl.EGLSurface
import android.view.Surface

/**
 * An EGL surface of an [EglCore].
 */
abstract class EglSurfaceBase(protected val eglCore: EglCore) {

    protected var eglSurface: EGLSurface = EGL14.EGL_NO_SURFACE

    fun makeCurrent() {
        eglCore.makeCurrent(eglSurface)
    }

    fun swapBuffers(): Boolean = eglCore.swapBuffers(eglSurface)

    open fun release() {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            eglCore.releaseSurface(eglSurface)
            eglSurface = EGL14.EGL_NO_SURFACE
        }
    }
}

/**
 * A pbuffer surface of the given size, not shown anywhere.
 */
class OffscreenSurface(eglCore: EglCore, width: Int, height: Int) : EglSurfaceBase(eglCore) {
    init {
        eglSurface = eglCore.createOffscreenSurface(width, height)
    }
}

/**
 * An EGL surface drawing into [surface], e.g. the input surface of a video encoder. With
 * [releaseSurface] the Surface itself is released with this one.
 */
class WindowSurface(
    eglCore: EglCore,
    private var surface: Surface?,
    private val releaseSurface: Boolean
) : EglSurfaceBase(eglCore) {

    init {
        eglSurface = eglCore.createWindowSurface(requireNotNull(surface))
    }

    /**
     * Time stamp of the next frame sent with [swapBuffers].
     */
    fun setPresentationTime(timeNs: Long) {
        eglCore.setPresentationTime(eglSurface, timeNs)
    }

    override fun release() {
        super.release()
        if (releaseSurface) surface?.release()
        surface = null
    }
}
