package com.fenriro.sdk.cameraui.ui.alert

/**
 * Texts of a dialog that discards the session's changes or starts over.
 */
interface ResetAlertType {
    val messageResId: Int
    val descriptionResId: Int
    val resetTextResId: Int
    val startOverTextResId: Int
    val negativeTextResId: Int
}
