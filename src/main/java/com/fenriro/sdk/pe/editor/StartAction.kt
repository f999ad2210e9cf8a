/*
 * Starts the editor: opens the adjust action, switches the player to loop mode, then clears the
 * loading flag last.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.PhotoEditorAction

class StartAction(private val viewModel: PhotoEditorViewModel) {
    suspend operator fun invoke() {
        viewModel.handleActionInternal(PhotoEditorAction.ADJUST)
        viewModel.playerManager.useLoopMode()
        viewModel._loadingState.postValue(false)
    }
}
