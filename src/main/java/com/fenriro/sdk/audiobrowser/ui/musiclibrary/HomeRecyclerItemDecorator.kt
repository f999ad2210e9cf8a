/*
 * Decorates a RecyclerView that must use a StaggeredGridLayoutManager, adding spacing around items
 * and painting a divider over header cells. getItemOffsets gives items of view type 22 and
 * GenresAdapter.VIEW_TYPE_GENRE an outer margin on alternating sides, based on the parity of their
 * position against the first item of the same type. It also gives types 12 and 13 a top inset.
 * onDrawOver draws the divider drawable at the top edge of each visible 12 or 13 cell.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.fenriro.sdk.audiobrowser.R

class HomeRecyclerItemDecorator(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * Loaded once with the context theme and reused for every divider, so only its bounds change
     * per draw.
     */
    private var divider: Drawable = context.resources.getDrawable(R.drawable.music_library_home_divider_drawable, context.theme)
    /**
     * Side margin added to the outer side of alternating items.
     */
    private val extraSpacing = context.resources.getDimensionPixelSize(R.dimen.music_library_featured_recycler_margin)
    /**
     * Top inset for header view types 12 and 13.
     */
    private val headerSpacing = context.resources.getDimensionPixelSize(R.dimen.music_library_featured_recycler_divider_margin)

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        // Paired with restore at the end so the canvas leaves this method in the state it entered.
        c.save()
        val layoutManager = parent.layoutManager as StaggeredGridLayoutManager
        // Takes the first entry of each per-span position array; a null from firstOrNull falls
        // back to 0.
        val firstChild = layoutManager.findFirstVisibleItemPositions(null).firstOrNull() ?: 0
        val lastChild = layoutManager.findLastVisibleItemPositions(null).firstOrNull() ?: 0
        for (i in firstChild..lastChild) {
            when (parent.adapter?.getItemViewType(i) ?: -1) {
                // header view types get a divider drawn above them
                12,
                13 -> {
                    // Positions in the range may have no laid-out view, and those are skipped
                    // rather than drawn.
                    val child = layoutManager.findViewByPosition(i) ?: continue
                    val top = child.top
                    // The divider spans the full parent width at its own intrinsic height,
                    // starting at the child's top edge.
                    val bottom = top + divider.intrinsicHeight
                    divider.setBounds(0, top, parent.width, bottom)
                    divider.draw(c)
                }
            }
        }
        c.restore()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val viewPosition = parent.getChildAdapterPosition(view)
        when (parent.adapter?.getItemViewType(viewPosition) ?: -1) {
            22 -> {
                val firstCategoryPosition: Int =
                    with(parent) { getFirstViewTypePosition(this, 22) }

                // Parity against the first item of this type alternates the sides. If the first
                // item sits at 5, positions 5 and 7 get a left margin and 6 and 8 a right one,
                // whatever items come before the block.
                if ((viewPosition % 2 == firstCategoryPosition % 2)) {
                    outRect.left = extraSpacing
                } else {
                    outRect.right = extraSpacing
                }
            }
            // Genre cells use the same alternation, keyed to the first genre position.
            GenresAdapter.VIEW_TYPE_GENRE -> {
                val firstGenrePosition: Int =
                    with(parent) { getFirstViewTypePosition(this, GenresAdapter.VIEW_TYPE_GENRE) }

                if ((viewPosition % 2 == firstGenrePosition % 2)) {
                    outRect.left = extraSpacing
                } else {
                    outRect.right = extraSpacing
                }
            }
        }

        // Header top spacing is set in a second pass; the other sides keep what super or the first
        // pass set.
        when (parent.adapter?.getItemViewType(viewPosition) ?: -1) {
            12,
            13 -> {
                outRect.top = headerSpacing
            }
        }
    }

    /**
     * Scans from position 0 on every call, so each query takes time linear in the item count.
     * Returns -1 when no item has the type.
     */
    private fun getFirstViewTypePosition(parent: RecyclerView, viewType: Int): Int {
        val itemCount = parent.adapter?.itemCount ?: 0
        for (position in 0 until itemCount) {
            if (parent.adapter?.getItemViewType(position) == viewType) {
                return position
            }
        }
        return -1
    }
}
