/*
 * Lists the confirmation and error alerts the editor can show, each bound to a fixed set of
 * Android resources through the shared AlertType contract. Every constant supplies five ids in
 * constructor order: message text, description text, a theme attribute for the icon, and the texts
 * of the positive and negative buttons. Because the ids are passed by position, swapping two
 * arguments still compiles but shows the wrong text.
 */
package com.fenriro.sdk.veui.domain

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.veui.R

/**
 * The icon is an attribute id rather than a drawable id, so it has to be resolved against the
 * current theme before use.
 */
enum class EditorAlertType(
    @StringRes
    override val messageResId: Int,
    @StringRes
    override val descriptionResId: Int,
    @AttrRes
    override val iconResId: Int,
    @StringRes
    override val positiveTextResId: Int,
    @StringRes
    override val negativeTextResId: Int
) : AlertType {
    /**
     * Each reset alert has its own strings and its own icon attribute.
     */
    RESET_ALL(
        R.string.editor_alert_reset_all,
        R.string.editor_alert_reset_all_desc,
        R.attr.alert_editor_reset_all,
        R.string.editor_alert_reset_all_positive,
        R.string.editor_alert_reset_all_negative
    ),
    RESET_EFFECTS(
        R.string.editor_alert_reset_effects,
        R.string.editor_alert_reset_effects_desc,
        R.attr.alert_editor_reset_effects,
        R.string.editor_alert_reset_effects_positive,
        R.string.editor_alert_reset_effects_negative
    ),
    /**
     * Uses the single-video variants of the reset-all strings, with a separate icon attribute.
     */
    RESET_SINGLE_VIDEO(
        R.string.editor_alert_reset_all_single_video,
        R.string.editor_alert_reset_all_single_video_desc,
        R.attr.alert_editor_reset_single_video,
        R.string.editor_alert_reset_all_single_video_positive,
        R.string.editor_alert_reset_all_single_video_negative
    ),
    ADJUST_CLIPS(
        R.string.editor_alert_adjust_clips,
        R.string.editor_alert_adjust_clips_desc,
        R.attr.alert_editor_adjust_clips,
        R.string.editor_alert_adjust_clips_positive,
        R.string.editor_alert_adjust_clips_negative
    ),
    IMPORT_FAILED(
        R.string.editor_alert_import_failed,
        R.string.editor_alert_import_failed_desc,
        R.attr.alert_editor_import_failed,
        R.string.editor_alert_import_failed_positive,
        R.string.editor_alert_import_failed_negative
    ),
    EXPORT_INTERRUPTED(
        R.string.editor_alert_export_interrupted,
        R.string.editor_alert_export_interrupted_desc,
        R.attr.alert_editor_export_interrupted,
        R.string.editor_alert_export_interrupted_positive,
        R.string.editor_alert_export_interrupted_negative
    ),
    DISCARD_AUTO_CUT(
        R.string.editor_alert_discard_auto_cut,
        R.string.editor_alert_discard_auto_cut_disc,
        R.attr.alert_editor_discard_auto_cut,
        R.string.editor_alert_discard_auto_cut_positive,
        R.string.editor_alert_discard_auto_cut_negative
    ),
    /**
     * Shares its description, icon and negative button with DISCARD_AUTO_CUT, so only the message
     * and positive text differ.
     */
    TRY_AGAIN_AUTO_CUT(
        R.string.auto_cut_something_went_wrong_try_again,
        R.string.editor_alert_discard_auto_cut_disc,
        R.attr.alert_editor_discard_auto_cut,
        R.string.auto_cut_try_again,
        R.string.editor_alert_discard_auto_cut_negative
    ),
    /**
     * Borrows the auto-cut icon and the negative text of IMPORT_FAILED instead of having
     * caption-specific resources.
     */
    CREATE_NEW_CAPTIONS(
        R.string.editor_alert_create_new_captions,
        R.string.editor_alert_previous_will_be_deleted,
        R.attr.alert_editor_discard_auto_cut,
        R.string.editor_alert_create,
        R.string.editor_alert_import_failed_negative,
    ),
    /**
     * The two caption alerts below share one description and the keep button, so editing those
     * strings changes both.
     */
    DISCARD_CAPTIONS(
        R.string.captions_discard_captions,
        R.string.captions_discard_captions_desc,
        R.attr.alert_editor_discard_auto_cut,
        R.string.captions_discard,
        R.string.captions_keep
    ),
    DELETE_ALL_CAPTIONS(
        R.string.captions_delete_captions,
        R.string.captions_discard_captions_desc,
        R.attr.alert_editor_discard_auto_cut,
        R.string.captions_delete,
        R.string.captions_keep
    ),
}
