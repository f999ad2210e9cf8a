/*
 * Builds a two-option popup from a shared layout, filling each row's text and icon from resources
 * and sizing the window from the popup dimensions. Each button runs its callback and then
 * dismisses the window, through a click listener that limits firing to once per interval. The
 * caller gets the window unshown and must display it.
 */
package com.fenriro.sdk.veui.ui.editing

import android.content.res.Resources
import android.view.LayoutInflater
import android.widget.PopupWindow
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.BasePopupWindowLayoutBinding

fun createBasePopupWindow(
    resources: Resources,
    inflater: LayoutInflater,
    @StringRes firstTextRes: Int,
    @DrawableRes firstIconRes: Int,
    @StringRes secondTextRes: Int,
    @DrawableRes secondIconRes: Int,
    firstCallback: () -> Unit,
    secondCallback: () -> Unit,
): PopupWindow {
    val binding = BasePopupWindowLayoutBinding.inflate(inflater)

    binding.firstTextView.setText(firstTextRes)
    binding.firstIcon.setImageResource(firstIconRes)
    binding.secondTextView.setText(secondTextRes)
    binding.secondIcon.setImageResource(secondIconRes)

    // The final true makes the window focusable.
    val window = PopupWindow(
        binding.root,
        resources.getDimensionPixelSize(R.dimen.popup_width),
        resources.getDimensionPixelSize(R.dimen.popup_height),
        true
    )

    binding.firstButton.setOneFirePerIntervalClickListener {
        // The callback runs before dismiss, so the popup is still showing while it executes.
        firstCallback()
        window.dismiss()
    }

    binding.secondButton.setOneFirePerIntervalClickListener {
        secondCallback()
        window.dismiss()
    }

    return window
}
