package com.fenriro.sdk.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Length of a track and its sound wave: one peak amplitude in 0..1 per equal slice of the track.
 */
@Parcelize
data class SoundRawData(
    val durationMs: Long,
    val amplitudes: List<Float> = emptyList()
) : Parcelable
