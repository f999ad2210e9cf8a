// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.utils;

import android.content.Context;

/**
 * Keeps the application context for the engine.
 */
public final class ContextProvider {
    private static volatile Context sContext;

    private ContextProvider() {
    }

    public static void setContext(Context context) {
        sContext = context;
    }
}
