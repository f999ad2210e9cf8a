/*
 * Single audio browser error alert, supplying AlertType's title, description and button string
 * resources.
 */
package com.fenriro.sdk.audiobrowser.data

import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.core.domain.AlertType

internal enum class AudioBrowserAlertType(
	override val messageResId: Int,
	override val descriptionResId: Int,
	override val iconResId: Int,
	override val positiveTextResId: Int,
	override val negativeTextResId: Int,
) : AlertType {
	/**
	 * Close is the positive button and retry the negative one; the icon id is 0.
	 */
	ERROR(
		messageResId = R.string.audio_browser_error_dialog_title,
		descriptionResId = R.string.audio_browser_error_dialog_description,
		positiveTextResId = R.string.audio_browser_error_dialog_close,
		negativeTextResId = R.string.audio_browser_error_dialog_retry,
		iconResId = 0,
	);
}
