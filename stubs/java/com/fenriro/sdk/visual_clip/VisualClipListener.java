// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.visual_clip;

public interface VisualClipListener {
    /**
     * @return false to stop processing
     */
    boolean shouldContinueProcessing(int completedFramesCount, int totalFramesCount);
}
