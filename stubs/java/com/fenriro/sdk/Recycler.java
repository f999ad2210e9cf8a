// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk;

/**
 * Frees engine objects. The stand-ins hold nothing native, so there is nothing to free.
 */
public final class Recycler {
    private Recycler() {
    }

    public static void recycle(Object object) {
    }
}
