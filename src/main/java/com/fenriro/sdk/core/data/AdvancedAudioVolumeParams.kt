/*
 * Parcelable pair of volume levels, each with a flag saying whether that level is available.
 */
package com.fenriro.sdk.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AdvancedAudioVolumeParams(
    val originalVolume: Int,
    val originalAvailable: Boolean,
    val additionalVolume: Int,
    val additionalAvailable: Boolean
) : Parcelable
