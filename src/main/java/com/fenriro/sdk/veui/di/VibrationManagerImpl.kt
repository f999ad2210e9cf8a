package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.domain.VibrationManager

/**
 * The gallery's haptic feedback: the interface's short tap of the device's vibrator.
 */
internal class VibrationManagerImpl : VibrationManager
