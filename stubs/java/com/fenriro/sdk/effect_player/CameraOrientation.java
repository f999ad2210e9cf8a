// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.effect_player;

public enum CameraOrientation {
    DEG_0,
    DEG_90,
    DEG_180,
    DEG_270
}
