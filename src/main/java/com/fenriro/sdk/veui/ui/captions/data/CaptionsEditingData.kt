package com.fenriro.sdk.veui.ui.captions.data

import com.fenriro.sdk.veui.captions.CaptionsData

/** A caption in the editing list, and whether it is playing now. */
internal data class CaptionsEditingData(
    val captionsData: CaptionsData,
    val isPlaying: Boolean,
)
