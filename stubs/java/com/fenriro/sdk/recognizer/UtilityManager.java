// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.recognizer;

import java.util.ArrayList;

/**
 * Sets up the engine with its resource paths. The stand-in needs no resources and checks no
 * token.
 */
public final class UtilityManager {
    private UtilityManager() {
    }

    public static void initialize(ArrayList<String> resourcePaths, String clientToken) {
    }

    public static void release() {
    }
}
