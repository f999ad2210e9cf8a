/*
 * Export callback that ignores its success flag and draft and asks the host to open the preview.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.core.data.Draft

internal class OpenPreviewAction(
    private val fragment: VideoEditorV2Fragment
) : (Boolean, Draft?) -> Unit {
    override fun invoke(success: Boolean, draft: Draft?) {
        fragment.actionCallback?.onEditorOpenPreview()
    }
}
