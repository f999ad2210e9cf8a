/*
 * Adapts a one-argument draft-closing callback into a no-argument action that always passes false.
 */
package com.fenriro.sdk.veui.ui.editor

internal class CloseDraftFalse(
    private val closeDraft: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke(): Unit = closeDraft.invoke(false)
}
