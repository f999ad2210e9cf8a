// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.android.sdk.camera;

public enum Facing {
    FRONT,
    BACK
}
