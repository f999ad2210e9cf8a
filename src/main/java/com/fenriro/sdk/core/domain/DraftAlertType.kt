package com.fenriro.sdk.core.domain

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.fenriro.sdk.core.ui.R

/**
 * Dialogs about drafts. The icon is a theme attribute.
 */
enum class DraftAlertType(
    @StringRes override val messageResId: Int,
    @StringRes override val descriptionResId: Int,
    @AttrRes override val iconResId: Int,
    @StringRes override val positiveTextResId: Int,
    @StringRes override val negativeTextResId: Int
) : AlertType {
    SAVE(
        R.string.draft_alert_save,
        R.string.draft_alert_save_desc,
        R.attr.alert_draft_save_icon_res,
        R.string.draft_alert_save_positive,
        R.string.draft_alert_save_negative
    ),
    UPDATE(
        R.string.draft_alert_update,
        R.string.draft_alert_update_desc,
        R.attr.alert_draft_update_icon_res,
        R.string.draft_alert_update_positive,
        R.string.draft_alert_update_negative
    ),
    RESTORE(
        R.string.draft_alert_restore,
        R.string.draft_alert_restore_desc,
        R.attr.alert_draft_restore_icon_res,
        R.string.draft_alert_restore_positive,
        R.string.draft_alert_restore_negative
    ),
    REMOVE(
        R.string.draft_alert_remove,
        R.string.draft_alert_remove_desc,
        R.attr.alert_draft_remove_icon_res,
        R.string.draft_alert_delete_positive,
        R.string.draft_alert_remove_negative
    )
}
