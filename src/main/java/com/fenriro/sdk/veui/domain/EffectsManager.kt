package com.fenriro.sdk.veui.domain

internal const val MIN_EFFECT_DURATION_TO_ADD_V2 = 500L

/**
 * Trimming shares the add minimum, so changing one changes both.
 */
internal const val MIN_EFFECT_DURATION_TO_TRIM_V2 = MIN_EFFECT_DURATION_TO_ADD_V2

internal const val NORMAL_EFFECT_DURATION_V2 = 3000L
