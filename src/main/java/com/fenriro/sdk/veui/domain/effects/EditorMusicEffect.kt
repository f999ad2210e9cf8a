package com.fenriro.sdk.veui.domain.effects

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import java.util.Stack

enum class MusicEffectType { TRACK, VOICE, CAMERA_TRACK }

/**
 * A music track or voice record on the editor timeline.
 */
data class EditorMusicEffect(
    override val uuid: ParcelUuid,
    override val sourceUri: Uri,
    override val effectDurationMs: Long,
    override val startOnSourceMs: Long,
    override val startOnTimelineMs: Long,
    val isSelected: Boolean = false,
    override val volume: Float,
    override val timelineIndex: Int,
    override val playUri: Uri,
    val sourceDurationMs: Long,
    override val equalizerEffect: EqualizerEffect?,
    override val fadeEffect: FadeEffect,
    val sourceTitle: String,
    override val normalSpeedEffectDurationMs: Long,
    val waveData: SoundRawData?,
    val type: MusicEffectType,
    val sourceArtist: String? = null,
    val initialUri: Uri = sourceUri,
    val coverUrl: String = "",
    val sourceTrackUrl: String = "",
    val subtitle: String = "",
) : MusicEffect, TimedEffect {

    override val stableUuid: ParcelUuid
        get() = uuid

    override val attachToTimeline: Boolean
        get() = true
}

/** The title with the artist in front when there is one. */
fun EditorMusicEffect.getExtendedName(): String =
    if (sourceArtist.isNullOrBlank()) sourceTitle else "$sourceArtist - $sourceTitle"

/**
 * The effect with its timeline duration set so that it plays normalSpeedEffectDurationMs of its
 * source under the given speed effects (a part under speed 2 takes half the time).
 */
fun EditorMusicEffect.recalculateEffect(speedEffects: Stack<SpeedTimedEffect>): EditorMusicEffect {
    var position = startOnTimelineMs.toDouble()
    var sourceLeft = normalSpeedEffectDurationMs.toDouble()
    val ranges = speedEffects.filter { it.endTotal > position }.sortedBy { it.startTotal }
    for (range in ranges) {
        if (sourceLeft <= 0) break
        val start = maxOf(position, range.startTotal.toDouble())
        val normalPart = minOf(start - position, sourceLeft)
        position += normalPart
        sourceLeft -= normalPart
        if (sourceLeft <= 0) break
        val speed = range.speedValue.toDouble().takeIf { it > 0 } ?: 1.0
        val spanMs = minOf(range.endTotal.toDouble() - position, sourceLeft / speed)
        position += spanMs
        sourceLeft -= spanMs * speed
    }
    position += maxOf(sourceLeft, 0.0)
    return copy(effectDurationMs = Math.round(position - startOnTimelineMs))
}

/**
 * The button that stands on the music row of the timeline while no music is added.
 */
data class AddAudioButtonEffect(
    override val uuid: ParcelUuid,
    override val effectDurationMs: Long,
    override val startOnTimelineMs: Long,
    override val timelineIndex: Int,
    val title: String,
) : TimedEffect {
    override val stableUuid: ParcelUuid
        get() = uuid

    override val attachToTimeline: Boolean
        get() = true
}
