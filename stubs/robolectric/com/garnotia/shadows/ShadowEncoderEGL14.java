package com.garnotia.shadows;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Robolectric's fake EGL, plus what an encoder surface needs (see {@link ShadowEncoderMediaCodec}):
 * the EGL_NO_* handles are set as the device sets them, window surfaces remember their Surface,
 * and swapping a window surface hands a frame to the encoder behind it, stamped with the time
 * given to eglPresentationTimeANDROID. No pixels are drawn here, so the frame holds its time
 * only.
 */
@Implements(EGL14.class)
public class ShadowEncoderEGL14 extends ShadowEGL14 {

    private static final Map<EGLSurface, Surface> WINDOWS = Collections.synchronizedMap(new IdentityHashMap<>());
    private static final Map<EGLSurface, Long> TIMES_NS = Collections.synchronizedMap(new IdentityHashMap<>());

    @Implementation
    protected static void __staticInitializer__() {
        EGL14.EGL_NO_DISPLAY = noHandle(EGLDisplay.class);
        EGL14.EGL_NO_CONTEXT = noHandle(EGLContext.class);
        EGL14.EGL_NO_SURFACE = noHandle(EGLSurface.class);
    }

    private static <T> T noHandle(Class<T> type) {
        return ReflectionHelpers.callConstructor(type, ClassParameter.from(long.class, 0L));
    }

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(
        EGLDisplay display, EGLConfig config, Object window, int[] attributes, int offset
    ) {
        EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attributes, offset);
        if (window instanceof Surface) {
            WINDOWS.put(surface, (Surface) window);
        }
        return surface;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Surface window = WINDOWS.get(surface);
        if (window != null) {
            long timeNs = TIMES_NS.getOrDefault(surface, 0L);
            byte[] frame = ByteBuffer.allocate(8).putLong(timeNs).array();
            ShadowEncoderMediaCodec.onFrameSwapped(window, frame, timeNs / 1000L);
        }
        return true;
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        WINDOWS.remove(surface);
        TIMES_NS.remove(surface);
        return true;
    }

    /**
     * EGLExt's presentation time, kept for the next swap of the surface.
     */
    @Implements(EGLExt.class)
    public static class ShadowEGLExt {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long timeNs) {
            TIMES_NS.put(surface, timeNs);
            return true;
        }
    }
}
