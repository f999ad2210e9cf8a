/*
 * Shows a popup offering two actions just below an anchor view and returns the PopupWindow so the
 * caller can dismiss it later. The width is a fixed share of the screen, and the position comes
 * from the anchor's on-screen coordinates.
 */
package com.fenriro.sdk.veui.ui.editor

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.LayoutEditorBackPopupBinding

internal class EditorBackDialogProvider : PopUpDialogProvider {

    override fun show(
        parent: View,
        anchor: View,
        doOnFirstAction: () -> Unit,
        doOnSecondAction: () -> Unit
    ): PopupWindow {
        val binding = LayoutEditorBackPopupBinding.inflate(LayoutInflater.from(parent.context), null, false)

        val context = anchor.context

        val window = PopupWindow(context)
        // Android ignores outside touches unless the popup has a background, so a transparent
        // background is set.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.contentView = binding.root
        window.isOutsideTouchable = true

        // Each button closes the popup before it runs its callback.
        binding.editorDiscardChangesButton.setOneFirePerIntervalClickListener {
            window.dismiss()
            doOnFirstAction()
        }
        binding.editorUpdateDraftButton.setOneFirePerIntervalClickListener {
            window.dismiss()
            doOnSecondAction()
        }

        // Uses the whole display width, not the parent's width; for example, 1080 px × 0.65 gives
        // 702 px.
        window.width = (Resources.getSystem().displayMetrics.widthPixels * (DEFAULT_SCREEN_WIDTH_PERCENT / 100)).toInt()

        IntArray(2).apply {
            anchor.getLocationOnScreen(this)
            val x = this[0]
            // With NO_GRAVITY, x and y count from the screen's top-left corner, so the popup's top
            // sits a margin below the anchor's bottom edge.
            val y = this[1] + anchor.height + anchor.context.resources.getDimensionPixelSize(R.dimen.editor_back_dialog_margin)

            val point = Point(x, y)
            window.showAtLocation(parent, Gravity.NO_GRAVITY, point.x, point.y)
        }

        return window
    }

    companion object {
        /**
         * Kept as a Float so that dividing by 100 gives 0.65 rather than integer 0.
         */
        private const val DEFAULT_SCREEN_WIDTH_PERCENT = 65.0F
    }
}
