package com.fenriro.sdk.audiobrowser.ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R

/** A row of a concat list that hosts a whole inner list. */
internal abstract class ConcatHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(adapter: T)
}

/** Space between the cells of a grid of [columns] columns, and [outer] at its edges. */
internal class CategoryRecyclerItemDecorator(
    private val outer: Int,
    private val inner: Int,
    private val columns: Int,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % columns
        outRect.left = if (column == 0) outer else inner / 2
        outRect.right = if (column == columns - 1) outer else inner / 2
        outRect.top = if (position < columns) outer else inner / 2
        outRect.bottom = inner / 2
    }
}

/** Equal [margin] around the cells of a grid of [columns] columns. */
internal class GridRecyclerItemDecorator(private val margin: Int, private val columns: Int) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % columns
        outRect.left = margin - column * margin / columns
        outRect.right = (column + 1) * margin / columns
        if (position < columns) outRect.top = margin
        outRect.bottom = margin
    }
}

/** [margin] before the first item of a horizontal list and after every item. */
internal class StartScreenPlaylistItemDecorator(private val margin: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) outRect.left = margin
        outRect.right = margin
    }
}

/** Spacing of the V2 main page: space above each section header and after the last row. */
internal class AudioBrowserV2MainPageItemDecorator(
    context: Context,
    private val categoriesAboveSections: Boolean,
) : RecyclerView.ItemDecoration() {
    private val headerSpacing = context.resources.getDimensionPixelSize(R.dimen.soundstripe_headers_spacing)
    private val lastItemSpacing = context.resources.getDimensionPixelSize(R.dimen.soundstripe_main_page_last_item_spacing)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        if (position > 0 && parent.getChildViewHolder(view) is com.fenriro.sdk.audiobrowser.ui.musiclibrary.AudioBrowserV2HeaderAdapter.HeaderViewHolder) {
            outRect.top = headerSpacing
        }
        if (position == state.itemCount - 1) outRect.bottom = lastItemSpacing
        if (categoriesAboveSections && position == 0) outRect.top = 0
    }
}

