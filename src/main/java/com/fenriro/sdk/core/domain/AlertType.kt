package com.fenriro.sdk.core.domain

/**
 * Texts and icon of a confirmation dialog.
 */
interface AlertType {
    val messageResId: Int
    val descriptionResId: Int
    val iconResId: Int
    val positiveTextResId: Int
    val negativeTextResId: Int
}
