// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.manager;

/**
 * Where the engine reads its bundled resources from: the bnb-resources folder of the app's
 * assets.
 */
public final class FenriroSdkManager {
    private FenriroSdkManager() {
    }

    public static String getResourcesBase() {
        return "file:///android_asset/bnb-resources";
    }
}
