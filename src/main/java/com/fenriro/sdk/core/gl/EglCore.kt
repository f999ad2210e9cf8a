/*
 * Sets up an EGL display and a GLES context in the constructor and keeps the chosen config, so
 * that every window or pbuffer surface made later matches the context. It tries GLES 3 first when
 * asked and otherwise uses GLES 2. A typical frame runs createWindowSurface or
 * createOffscreenSurface, then makeCurrent, then setPresentationTime if needed, then swapBuffers.
 * releaseSurface destroys one surface. release tears down the context and the display and resets
 * both fields, which all methods share.
 */
package com.fenriro.sdk.core.gl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import com.fenriro.sdk.core.ext.SdkLogger

/**
 * An EGL display and context. [flags] combine [FLAG_RECORDABLE] (the config can feed a
 * MediaCodec input surface) and [FLAG_TRY_GLES3] (a GLES 3 context when the device has one,
 * else GLES 2). The context is shared with [sharedContext] when given.
 */
class EglCore(sharedContext: EGLContext?, flags: Int) {

    private var display: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var context: EGLContext = EGL14.EGL_NO_CONTEXT
    private val config: EGLConfig

    init {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (display == EGL14.EGL_NO_DISPLAY) throw RuntimeException("Unable to get EGL display")
        val version = IntArray(2)
        // eglInitialize writes the major version into version[0] and the minor into version[1]. On
        // failure the field goes back to no display before the constructor throws.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = EGL14.EGL_NO_DISPLAY
            throw RuntimeException("Unable to initialize EGL")
        }
        val share = sharedContext ?: EGL14.EGL_NO_CONTEXT
        val recordable = flags and FLAG_RECORDABLE != 0
        // gles3 is null when the flag is off or GLES 3 creation fails, and the chain then falls
        // back to GLES 2. It throws only when both fail. For example, flags 3 (both flags) gives
        // recordable true and tries GLES 3 first.
        val gles3 = if (flags and FLAG_TRY_GLES3 != 0) createContext(share, recordable, 3) else null
        val (chosenConfig, chosenContext) = gles3
            ?: createContext(share, recordable, 2)
            ?: throw RuntimeException("Unable to create an EGL context")
        config = chosenConfig
        context = chosenContext
    }

    private fun createContext(share: EGLContext, recordable: Boolean, version: Int): Pair<EGLConfig, EGLContext>? {
        // The config must support rendering for the requested GLES version.
        val renderableType = if (version == 3) EGLExt.EGL_OPENGL_ES3_BIT_KHR else EGL14.EGL_OPENGL_ES2_BIT
        val attributes = mutableListOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, renderableType
        )
        // The recordable pair goes in before the EGL_NONE terminator added next, because EGL stops
        // reading attributes at EGL_NONE.
        if (recordable) attributes += listOf(EGL_RECORDABLE_ANDROID, 1)
        attributes += EGL14.EGL_NONE
        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        if (!EGL14.eglChooseConfig(display, attributes.toIntArray(), 0, configs, 0, 1, numConfigs, 0)) {
            return null
        }
        // Only one config is requested, and the method returns null when eglChooseConfig matched
        // none.
        val chosen = configs[0]?.takeIf { numConfigs[0] > 0 } ?: return null
        val contextAttributes = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, version, EGL14.EGL_NONE)
        val created = EGL14.eglCreateContext(display, chosen, share, contextAttributes, 0)
        // A null context, EGL_NO_CONTEXT or a pending EGL error all count as unavailable.
        // Returning null lets the constructor fall back to GLES 2.
        if (created == null || created == EGL14.EGL_NO_CONTEXT || EGL14.eglGetError() != EGL14.EGL_SUCCESS) {
            SdkLogger.debug(TAG, "GLES $version context is not available")
            return null
        }
        return chosen to created
    }

    /**
     * A window surface for a Surface or SurfaceTexture.
     */
    fun createWindowSurface(surface: Any): EGLSurface {
        val eglSurface = EGL14.eglCreateWindowSurface(
            display, config, surface, intArrayOf(EGL14.EGL_NONE), 0
        )
        // Any EGL error throws here with its hex code, before the null check.
        checkEglError("eglCreateWindowSurface")
        return eglSurface ?: throw RuntimeException("Window surface is null")
    }

    fun createOffscreenSurface(width: Int, height: Int): EGLSurface {
        val attributes = intArrayOf(EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE)
        val eglSurface = EGL14.eglCreatePbufferSurface(display, config, attributes, 0)
        checkEglError("eglCreatePbufferSurface")
        return eglSurface ?: throw RuntimeException("Offscreen surface is null")
    }

    /**
     * [EGL14.EGL_NO_SURFACE] makes the context current without a surface.
     */
    fun makeCurrent(eglSurface: EGLSurface?) {
        // Null binds the context with no draw or read surface.
        val surface = eglSurface ?: EGL14.EGL_NO_SURFACE
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }

    /**
     * Failure is reported as false, not thrown.
     */
    fun swapBuffers(eglSurface: EGLSurface): Boolean = EGL14.eglSwapBuffers(display, eglSurface)

    fun setPresentationTime(eglSurface: EGLSurface, timeNs: Long) {
        // Call this before swapBuffers so the stamp applies to that frame.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, timeNs)
    }

    fun releaseSurface(eglSurface: EGLSurface) {
        EGL14.eglDestroySurface(display, eglSurface)
    }

    /**
     * Destroys the context and lets go of the display. Safe to call more than once.
     */
    fun release() {
        // The guard turns repeat calls into no-ops. The context is unbound first so it can be
        // destroyed, then the thread state is released and the display terminated.
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroyContext(display, context)
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(display)
        }
        display = EGL14.EGL_NO_DISPLAY
        context = EGL14.EGL_NO_CONTEXT
    }

    /**
     * Reads the calling thread's last EGL error and throws on anything other than EGL_SUCCESS.
     */
    private fun checkEglError(operation: String) {
        val error = EGL14.eglGetError()
        if (error != EGL14.EGL_SUCCESS) {
            throw RuntimeException("$operation: EGL error 0x${Integer.toHexString(error)}")
        }
    }

    companion object {
        private const val TAG = "EglCore"

        const val FLAG_RECORDABLE = 1
        const val FLAG_TRY_GLES3 = 2

        private const val EGL_RECORDABLE_ANDROID = 0x3142
    }
}
