package com.fenriro.sdk.veui.data

import com.fenriro.sdk.core.domain.AlertType

/**
 * What the editor does on Next: ask first (a draft dialog with both answers' steps) or go on.
 */
sealed class EditorNextAction {
    class ShowDialog(
        val alertType: AlertType,
        val positiveBlock: () -> Unit,
        val negativeBlock: () -> Unit,
    ) : EditorNextAction()

    class DoActionNext(val onActionNext: () -> Unit) : EditorNextAction()
}
