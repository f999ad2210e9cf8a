/*
 * States for a download dialog: started, closed, or an integer progress update.
 */
package com.fenriro.sdk.veui.ui.autocut

internal sealed class DownloadingDialogState {
    object Started : DownloadingDialogState()
    object Close : DownloadingDialogState()
    data class Progress(val progress: Int) : DownloadingDialogState()
}
