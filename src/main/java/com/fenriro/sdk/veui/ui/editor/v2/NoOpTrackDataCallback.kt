package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.core.data.TrackData

/**
 * No operation is performed.
 */
private val NoOpTrackDataCallback = { _: TrackData -> }
