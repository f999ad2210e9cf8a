// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.visual_clip;

import java.util.ArrayList;

/**
 * Picks themes for videos. The stand-in analyses no frame and finds no theme: it only tells the
 * listener that all frames are done and returns an empty list.
 */
public final class VisualClip {
    private final VisualClipListener mListener;

    private VisualClip(VisualClipListener listener) {
        mListener = listener;
    }

    public static VisualClip create(String segmentsPath, String effectsTemplatesPath, VisualClipListener listener) {
        return new VisualClip(listener);
    }

    public ArrayList<String> process(ArrayList<VisualClipVideo> videos, int frameIndexPerSecond, int numThemes) {
        int frames = 0;
        for (VisualClipVideo video : videos) {
            frames += (int) (video.duration * frameIndexPerSecond);
        }
        mListener.shouldContinueProcessing(frames, frames);
        return new ArrayList<>();
    }
}
