/*
 * Bundles one auto-cut track with its download state and its playing flag.
 */
package com.fenriro.sdk.veui.ui.autocut

import com.fenriro.sdk.ve.data.autocut.AutoCutTrack

internal data class AutoCutTrackState(
    val downloadingState: AutoCutDownloadState,
    val isPlaying: Boolean,
    val autoCutTrack: AutoCutTrack,
)
