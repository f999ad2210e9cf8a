// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.effect_player;

/**
 * What an effect needs from the player. The stand-in runs no effect, so it needs nothing.
 */
public final class EffectInfo {
    private final boolean mUsesBgSeparation;
    private final boolean mUsesTouches;

    public EffectInfo(boolean usesBgSeparation, boolean usesTouches) {
        mUsesBgSeparation = usesBgSeparation;
        mUsesTouches = usesTouches;
    }

    public boolean getUsesBgSeparation() {
        return mUsesBgSeparation;
    }

    public boolean getUsesTouches() {
        return mUsesTouches;
    }
}
