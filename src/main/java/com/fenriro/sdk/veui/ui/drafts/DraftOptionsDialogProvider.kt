/*
 * Shows a two-action options popup below an anchor view, sized to half the screen width. show
 * inflates the popup layout and places it in a transparent PopupWindow that closes on outside
 * touches. It wires the edit and delete buttons to dismiss the window and then run the matching
 * callback. It then places the window at the anchor's bottom-left screen corner and returns the
 * window so the caller can dismiss it later.
 */
package com.fenriro.sdk.veui.ui.drafts

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.databinding.LayoutDraftsPopupBinding

class DraftOptionsDialogProvider : PopUpDialogProvider {

    override fun show(
        parent: View,
        anchor: View,
        doOnFirstAction: () -> Unit,
        doOnSecondAction: () -> Unit
    ): PopupWindow {
        val popupViewBinding = LayoutDraftsPopupBinding.inflate(
            LayoutInflater.from(parent.context), null, false
        )
        val popupWindow = PopupWindow(anchor.context)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.contentView = popupViewBinding.root
        popupWindow.isOutsideTouchable = true
        popupViewBinding.draftOptionsEditButton.setOneFirePerIntervalClickListener {
            // The window is dismissed before the callback, so it is already closed when the action
            // runs.
            popupWindow.dismiss()
            doOnFirstAction()
        }
        popupViewBinding.draftOptionsDeleteButton.setOneFirePerIntervalClickListener {
            popupWindow.dismiss()
            doOnSecondAction()
        }
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        // Uses whole-screen system metrics, not the parent's size, so on a 1080px-wide screen the
        // width is 1080 * 50 / 100 = 540px.
        val itemMenuDesiredWidth = (screenWidth * DEFAULT_SCREEN_WIDTH_PERCENT / 100).toInt()
        popupWindow.width = itemMenuDesiredWidth

        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val desiredPoint = Point(location[0], location[1] + anchor.height)
        // Gravity 0 with the screen coordinates from getLocationOnScreen puts the popup's top-left
        // corner at the anchor's bottom-left corner.
        popupWindow.showAtLocation(parent, 0, desiredPoint.x, desiredPoint.y)
        return popupWindow
    }

    companion object {
        private const val DEFAULT_SCREEN_WIDTH_PERCENT = 50.0f
    }
}
