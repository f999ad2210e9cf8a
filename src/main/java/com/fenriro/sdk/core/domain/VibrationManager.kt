package com.fenriro.sdk.core.domain

/**
 * Gives haptic feedback.
 */
interface VibrationManager
