/*
 * Splits the items into pages of countOnPage colour swatches, one LinearLayout a page, and lets a
 * subclass style each swatch. One selected index runs across all pages, so after a tap every page
 * is rebound and only one swatch anywhere shows checked.
 */
package com.fenriro.sdk.veui.ui

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.widget.CheckableColorView

/**
 * The pages of a colour picker, [countOnPage] swatches a page: a tap checks the swatch and reports
 * its item through [onItemSelected]. The first item starts checked.
 */
abstract class AbstractColorPickerAdapter<T>(
    private val items: List<T>,
    private val countOnPage: Int
) : RecyclerView.Adapter<AbstractColorPickerAdapter.PageHolder>() {

    var onItemSelected: (T) -> Unit = {}
    /**
     * An index into items, not into a page.
     */
    private var selected = 0

    class PageHolder(val page: LinearLayout) : RecyclerView.ViewHolder(page)

    abstract fun setupPickerAppearance(view: CheckableColorView, params: T)

    /**
     * Rounds up: 10 items at 4 a page give (10 + 3) / 4 = 3 pages, 8 give 2. countOnPage must be
     * above zero.
     */
    override fun getItemCount() = (items.size + countOnPage - 1) / countOnPage

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PageHolder(
        LinearLayout(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER
        }
    )

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        // A reused holder may still hold another page's swatches.
        holder.page.removeAllViews()
        val size = holder.page.resources.getDimensionPixelSize(R.dimen.interaction_color_picker_size)
        // Page 2 with 4 a page and 10 items covers indices 8 until min(10, 12), so 8 and 9; the
        // last page may be short and is centred.
        for (index in position * countOnPage until minOf(items.size, (position + 1) * countOnPage)) {
            val view = CheckableColorView(holder.page.context)
            setupPickerAppearance(view, items[index])
            view.isChecked = index == selected
            view.setOnClickListener {
                selected = index
                // Rebinds every page so the swatch checked before, perhaps on another page, is
                // unchecked before the item is reported.
                notifyDataSetChanged()
                onItemSelected(items[index])
            }
            // A quarter of the size on each side: 40 px swatches get 10 px margins and sit 20 px
            // apart.
            holder.page.addView(view, LinearLayout.LayoutParams(size, size).apply { marginStart = size / 4; marginEnd = size / 4 })
        }
    }
}
