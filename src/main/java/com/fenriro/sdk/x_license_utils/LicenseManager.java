/*
 * Wraps a native license object behind a Java proxy, reached through the native create, which
 * takes a license path, or the native instance. Each proxy holds a nonzero native handle, and
 * isExpired and getJson pass that handle to private native methods for their results. The handle
 * is released once, either by an explicit destroy call or during finalization.
 */
package com.fenriro.sdk.x_license_utils;

import java.util.concurrent.atomic.AtomicBoolean;

public interface LicenseManager {
    public LicenseStatus isExpired();

    public String getJson();

    public static LicenseManager create(String licensePath) {
        return CppProxy.create(licensePath);
    }

    public static LicenseManager instance() {
        return CppProxy.instance();
    }

    public static final class CppProxy implements LicenseManager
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
            boolean destroyed = this.destroyed.getAndSet(true);
            // If finalize runs after an explicit destroy, getAndSet returns true and nativeDestroy
            // is skipped.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public LicenseStatus isExpired()
        {
            // Returns a LicenseStatus rather than a boolean, so a revoked license and a
            // time-bombed one stay distinct.
            return native_isExpired(this.nativeRef);
        }
        private native LicenseStatus native_isExpired(long _nativeRef);

        @Override
        public String getJson()
        {
            return native_getJson(this.nativeRef);
        }
        private native String native_getJson(long _nativeRef);

        public static native LicenseManager create(String licensePath);

        public static native LicenseManager instance();
    }
}
