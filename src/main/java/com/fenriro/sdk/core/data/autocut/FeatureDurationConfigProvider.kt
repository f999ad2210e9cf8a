package com.fenriro.sdk.core.data.autocut

/**
 * Configuration of the durations allowed by the editing features.
 */
interface FeatureDurationConfigProvider
