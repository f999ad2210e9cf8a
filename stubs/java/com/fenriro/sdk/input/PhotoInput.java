// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.input;

import android.graphics.Bitmap;

/**
 * Feeds one still image to the Player.
 */
public final class PhotoInput implements IInput {
    private volatile Bitmap mPhoto;
    private volatile Runnable mListener;

    public void take(Bitmap photo) {
        mPhoto = photo;
        final Runnable listener = mListener;
        if (listener != null) {
            listener.run();
        }
    }

    @Override
    public Bitmap frame() {
        return mPhoto;
    }

    @Override
    public void setFrameListener(Runnable listener) {
        mListener = listener;
    }
}
