/*
 * Immutable description of one auto cut theme: the soundtrack's id, timing, name, artist, link and
 * image, plus the video ranges and timed effects shown with it.
 */
package com.fenriro.sdk.ve.data.autocut

import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.VisualTimedEffect

data class AutoCutTheme(
    val trackId: String,
    val trackStart: Long,
    val trackEnd: Long,
    val trackDuration: Long,
    val trackName: String,
    val trackArtist: String,
    val trackUrl: String,
    val trackImg: String,
    val videos: List<VideoRecordRange>,
    val effects: List<VisualTimedEffect>
)
