// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.effect_player;

/**
 * Told the path of each effect that finished loading asynchronously.
 */
public interface EffectActivatedListener {
    void onEffectActivated(String url);
}
