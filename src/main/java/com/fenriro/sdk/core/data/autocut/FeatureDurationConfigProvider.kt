package com.fenriro.sdk.core.data.autocut

/**
 * Configuration of the durations allowed by the editing features.
 */
interface FeatureDurationConfigProvider {

    /**
     * Longest video, in seconds, that AutoCut takes from the gallery.
     */
    val autoCutMaxVideoDurationSec: Int
        get() = 60
}
