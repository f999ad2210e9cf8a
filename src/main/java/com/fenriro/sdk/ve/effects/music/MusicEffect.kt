package com.fenriro.sdk.ve.effects.music

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect

/**
 * A sound placed on the timeline: startOnSourceMs.. of the source plays from startOnTimelineMs
 * for effectDurationMs.
 */
interface MusicEffect {
    val uuid: ParcelUuid

    /**
     * The source as chosen by the user.
     */
    val sourceUri: Uri

    /**
     * What is actually played, e.g. a processed copy of sourceUri.
     */
    val playUri: Uri

    val startOnSourceMs: Long

    val startOnTimelineMs: Long

    val effectDurationMs: Long

    /**
     * The duration of this music when its speed is normal.
     */
    val normalSpeedEffectDurationMs: Long

    val volume: Float

    val fadeEffect: FadeEffect

    val equalizerEffect: EqualizerEffect?
}
