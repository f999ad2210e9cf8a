/*
 * Lists the camera's confirmation alerts as string resource ids that an AlertType consumer turns
 * into a dialog, plus a reset alert object offering both reset and start over. Each enum entry
 * gives its message, description and button texts, and every entry reports icon 0.
 */
package com.fenriro.sdk.cameraui.domain

import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.ui.alert.ResetAlertType
import com.fenriro.sdk.core.domain.AlertType

/**
 * The camera's confirmation dialogs.
 */
enum class CameraAlertType(
    override val messageResId: Int,
    override val descriptionResId: Int,
    override val positiveTextResId: Int,
    override val negativeTextResId: Int
) : AlertType {
    DELETE_LAST_VIDEO(
        R.string.alert_delete_video_message,
        R.string.alert_delete_video_desc,
        R.string.alert_delete_video_positive,
        R.string.alert_delete_video_negative
    ),
    /**
     * 0 is never a valid Android resource id, so this entry and PIP_USE_HEADPHONES give no
     * negative button text.
     */
    USE_MASK_TO_RECORD_VIDEO(
        R.string.alert_use_mask_message,
        R.string.alert_use_mask_desc,
        R.string.alert_use_mask_positive,
        0
    ),
    PIP_USE_HEADPHONES(
        R.string.alert_pip_headphones_message,
        R.string.alert_pip_headphones_desc,
        R.string.alert_pip_headphones_positive,
        0
    ),
    /**
     * This entry has no message resource, only a description and one confirming button.
     */
    PREMIUM_AUDIO_QUALITY(
        0,
        R.string.alert_premium_audio_quality_desc,
        R.string.camera_alert_positive,
        0
    );

    override val iconResId: Int = 0
}

/**
 * Discard everything recorded, or start over on the camera.
 */
object ResetChangesAlert : ResetAlertType {
    override val messageResId = R.string.alert_reset_all_message
    override val descriptionResId = R.string.alert_reset_all_desc
    override val resetTextResId = R.string.alert_reset_all_positive
    override val startOverTextResId = R.string.alert_reset_all_start_over
    override val negativeTextResId = R.string.alert_reset_all_negative
}
