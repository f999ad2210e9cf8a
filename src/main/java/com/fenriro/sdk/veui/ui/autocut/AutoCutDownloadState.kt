/*
 * Download states of an auto cut track; the adapter singles out InProgress.
 */
package com.fenriro.sdk.veui.ui.autocut

sealed class AutoCutDownloadState {
    object Default : AutoCutDownloadState()
    object Done : AutoCutDownloadState()
    object InProgress : AutoCutDownloadState()
}
