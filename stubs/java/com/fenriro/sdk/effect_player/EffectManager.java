// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.effect_player;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads effects by path: every load succeeds, and an empty path unloads the current effect.
 */
public final class EffectManager {
    private final CopyOnWriteArrayList<EffectActivatedListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile Effect mCurrent;

    public static EffectInfo getEffectInfo(String path) {
        return new EffectInfo(false, false);
    }

    public Effect current() {
        return mCurrent;
    }

    public Effect load(String path) {
        mCurrent = path == null || path.isEmpty() ? null : new Effect();
        return mCurrent;
    }

    /**
     * Loads at once and then tells each activated listener, unless the path is empty.
     */
    public Effect loadAsync(String path) {
        final Effect effect = load(path);
        if (effect != null) {
            for (EffectActivatedListener listener : mListeners) {
                listener.onEffectActivated(path);
            }
        }
        return effect;
    }

    public void addEffectActivatedListener(EffectActivatedListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void removeEffectActivatedListener(EffectActivatedListener listener) {
        mListeners.remove(listener);
    }

    public void setEffectVolume(float volume) {
    }

    public void setEffectSize(int width, int height) {
    }
}
