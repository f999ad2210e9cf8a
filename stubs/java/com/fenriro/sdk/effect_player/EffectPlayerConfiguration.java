// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.effect_player;

public final class EffectPlayerConfiguration {
    private final int mFxWidth;
    private final int mFxHeight;

    private EffectPlayerConfiguration(int fxWidth, int fxHeight) {
        mFxWidth = fxWidth;
        mFxHeight = fxHeight;
    }

    public static EffectPlayerConfiguration create(int fxWidth, int fxHeight) {
        return new EffectPlayerConfiguration(fxWidth, fxHeight);
    }
}
