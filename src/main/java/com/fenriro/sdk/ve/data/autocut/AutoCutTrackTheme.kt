package com.fenriro.sdk.ve.data.autocut

import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.VisualTimedEffect

/**
 * A theme as the auto cut engine proposes it, before its track details are loaded.
 */
data class AutoCutTrackTheme(
    val trackId: String,
    val trackStart: Long,
    val trackEnd: Long,
    val videos: List<VideoRecordRange>,
    val effects: List<VisualTimedEffect>
)
