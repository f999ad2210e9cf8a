/*
 * Turns saved music data into effect objects. fromCameraTrack builds a serializable effect from a
 * camera track with default editing values. toEditorMusicEffect turns a list of stored effects
 * into editor effects and looks up each equalizer again by comparing filter strings against the
 * editor's providers.
 */
package com.fenriro.sdk.veui.data.session

import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.SerializableCameraTrack
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType

/**
 * The track starts at timeline position 0 with volume 1.0, no equalizer and an empty fade. Its
 * localUri fills the source, play, initial, cover and track-URL fields. For example, with
 * videoDurationMs 15000, totalDurationMs 180000 and fromMs 30000, the effect plays 15000 ms of a
 * 180000 ms source, starting at 30000 ms.
 */
fun fromCameraTrack(
    videoDurationMs: Long,
    track: SerializableCameraTrack,
    totalDurationMs: Long
): SerializableMusicEffect {
    return SerializableMusicEffect(
        uuid = ParcelUuid(
            track.id
        ),
        sourceUri = track.localUri,
        playUri = track.localUri,
        equalizerEffectFilter = null,
        effectDurationMs = videoDurationMs,
        startOnSourceMs = track.fromMs,
        startOnTimelineMs = 0L,
        volume = 1.0f,
        timelineIndex = 0,
        sourceTitle = track.title,
        sourceDurationMs = totalDurationMs,
        type = MusicEffectType.TRACK,
        normalSpeedEffectDurationMs = totalDurationMs,
        initialUri = track.localUri,
        sourceArtist = track.artist,
        fadeEffect = FadeEffect.EMPTY,
        coverUrl = track.localUri.toString(),
        sourceTrackUrl = track.localUri.toString(),
        subtitle = ""
    )
}

/**
 * The output has the same size and order as the input list. waveData is always left null here.
 */
fun List<SerializableMusicEffect>.toEditorMusicEffect(editorEffects: EditorEffects): List<EditorMusicEffect> {

    return this.map { serializableMusicEffect ->
        EditorMusicEffect(
            uuid = serializableMusicEffect.uuid,
            sourceUri = serializableMusicEffect.sourceUri,
            effectDurationMs = serializableMusicEffect.effectDurationMs,
            startOnSourceMs = serializableMusicEffect.startOnSourceMs,
            startOnTimelineMs = serializableMusicEffect.startOnTimelineMs,
            volume = serializableMusicEffect.volume,
            timelineIndex = serializableMusicEffect.timelineIndex,
            playUri = serializableMusicEffect.playUri,
            normalSpeedEffectDurationMs = serializableMusicEffect.normalSpeedEffectDurationMs,
            equalizerEffect = editorEffects.equalizer.firstOrNull {
                // The first provider whose filterGraph equals the stored string wins, and
                // provide() is called again on it. If no provider matches, equalizerEffect is
                // null.
                it.provide().filterGraph == serializableMusicEffect.equalizerEffectFilter
            }?.provide(),
            fadeEffect = serializableMusicEffect.fadeEffect,
            sourceTitle = serializableMusicEffect.sourceTitle,
            sourceDurationMs = serializableMusicEffect.sourceDurationMs,
            waveData = null,
            sourceArtist = serializableMusicEffect.sourceArtist,
            type = serializableMusicEffect.type,
            initialUri = serializableMusicEffect.initialUri,
            coverUrl = serializableMusicEffect.coverUrl,
            sourceTrackUrl = serializableMusicEffect.sourceTrackUrl,
            subtitle = serializableMusicEffect.subtitle
        )
    }
}
