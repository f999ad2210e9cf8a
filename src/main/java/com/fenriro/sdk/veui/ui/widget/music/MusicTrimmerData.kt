package com.fenriro.sdk.veui.ui.widget.music

import com.fenriro.sdk.core.effects.FadeEffect

/** What the trimmer shows of the edited track: its fades, how long it plays and its volume (0..1). */
data class MusicTrimmerData(
    val fadeEffect: FadeEffect,
    val playbackDuration: Long,
    val volume: Float,
)
