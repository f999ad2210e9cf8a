/*
 * Passes an event, given as a category and action plus a LicenseManager, from the static interface
 * method straight to a static native method on the nested proxy, with no Java-side state on that
 * path. The proxy separately wraps a native handle, rejecting zero and releasing it at most once.
 */
package com.fenriro.sdk.x_license_utils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Event sender backed by the native license layer.
 */
public interface Informer {
    /**
     * Passes an event to the native layer.
     * @param category    Event category.
     * @param action      Event action.
     */
    public static void sendEvent(LicenseManager licenseManager, String category, String action) {
        CppProxy.sendEvent(licenseManager, category, action);
    }

    public static final class CppProxy implements Informer
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet returns the previous flag, so only the first of an explicit call or
            // finalize frees the handle; later calls do nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native void sendEvent(com.fenriro.sdk.x_license_utils.LicenseManager licenseManager, String category, String action);
    }
}
