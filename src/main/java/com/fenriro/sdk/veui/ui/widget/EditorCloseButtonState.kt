package com.fenriro.sdk.veui.ui.widget

/**
 * How the editor's close button looks: back to the camera, or closing a draft.
 */
enum class EditorCloseButtonState {
    NORMAL,
    DRAFTS
}
