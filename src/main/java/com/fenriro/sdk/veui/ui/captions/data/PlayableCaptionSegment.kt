package com.fenriro.sdk.veui.ui.captions.data

/** The caption under the playhead, by its index in the preview list. */
internal data class PlayableCaptionSegment(
    val index: Int,
    val isPlayable: Boolean,
)

internal val defaultPlayableCaptionSegment = PlayableCaptionSegment(index = 0, isPlayable = false)
