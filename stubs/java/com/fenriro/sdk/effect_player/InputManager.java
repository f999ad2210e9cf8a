// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.effect_player;

import com.fenriro.sdk.types.Touch;
import java.util.HashMap;

/**
 * Touches for the current effect; the stand-in runs no effect, so they are dropped.
 */
public final class InputManager {
    public void onTouchesBegan(HashMap<Long, Touch> touches) {
    }

    public void onTouchesMoved(HashMap<Long, Touch> touches) {
    }

    public void onTouchesEnded(HashMap<Long, Touch> touches) {
    }

    public void onTouchesCancelled(HashMap<Long, Touch> touches) {
    }
}
