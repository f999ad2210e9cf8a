package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A row of items of which one is selected; a tap selects an item and reports it.
 */
class ItemPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface ActionCallback {
        fun onSelectionChanged(view: View)
    }

    private var callback: ActionCallback? = null

    fun setItems(items: List<View>) {
        removeAllViews()
        items.forEach { item ->
            item.setOnClickListener {
                select(item)
                callback?.onSelectionChanged(item)
            }
            addView(item)
        }
    }

    fun setChangeCallback(actionCallback: ActionCallback) {
        callback = actionCallback
    }

    /** Selects the item whose tag equals [tag], without reporting it. */
    fun setSelectedByTag(tag: Any) {
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = getChildAt(i).tag == tag
        }
    }

    private fun select(view: View) {
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = getChildAt(i) == view
        }
    }
}
