package com.fenriro.sdk.core.media

import kotlin.math.roundToInt

/**
 * Volume in percent, as the user sets it, to the player's scale where 1 is the original volume.
 */
fun Int.asSystemAudioVolume(): Float = this / USER_VOLUME_SCALE

/**
 * The player's volume to percent, as shown to the user.
 */
fun Float.asUserAudioVolume(): Int = (this * USER_VOLUME_SCALE).roundToInt()

private const val USER_VOLUME_SCALE = 100f
