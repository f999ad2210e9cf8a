// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.input;

import android.graphics.Bitmap;

/**
 * A source of frames for the Player.
 */
public interface IInput {
    /**
     * @return the current frame, or null while there is none
     */
    Bitmap frame();

    /**
     * The Player is told through this each time the input gets a new frame.
     */
    void setFrameListener(Runnable listener);
}
