// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.output;

import android.graphics.Bitmap;

/**
 * A target of the frames the Player renders.
 */
public interface IOutput {
    void onFrame(Bitmap frame);
}
