// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.effect_player;

/**
 * Told the number of faces found in the frame being processed.
 */
public interface FaceNumberListener {
    void onFaceNumberChanged(int facesNumber);
}
