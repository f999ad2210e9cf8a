// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.visual_clip;

/**
 * A source video: its path, and where to start and how long to play, in seconds.
 */
public final class VisualClipVideo {
    public final String path;
    public final float startPosition;
    public final float duration;

    public VisualClipVideo(String path, float startPosition, float duration) {
        this.path = path;
        this.startPosition = startPosition;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "VisualClipVideo(path=" + path + ", startPosition=" + startPosition + ", duration=" + duration + ")";
    }
}
