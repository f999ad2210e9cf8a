/*
 * Puts a single item into the outer list that holds a nested RecyclerView. When the holder is
 * created, the nested view gets a grid layout manager and a CategoryRecyclerItemDecorator built
 * from the outer and inner margin dimensions. On bind, the nested view receives the
 * CategoryAdapter passed to the constructor. That one CategoryAdapter instance therefore fills the
 * grid, and lists submitted to it update the grid directly.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ItemConcatRecyclerBinding

/**
 * Wraps the category adapter into a single item that shows
 * the categories in a 2 columns grid.
 */
internal class GridConcatAdapter(
    private val categoryAdapter: CategoryAdapter
) : RecyclerView.Adapter<GridConcatAdapter.ConcatViewHolder>() {

    companion object {

        private const val COLUMNS_NUMBER = 2

        /** Unique view type for our categories view */
        private const val HORIZONTAL_RECYCLER_VIEW_TYPE = 101
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConcatViewHolder {
        val binding = ItemConcatRecyclerBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        // Margins are read and the decoration is added in onCreateViewHolder, not
        // onBindViewHolder, so rebinding does not stack extra decorations on the nested grid.
        val outerMargin = parent.resources.getDimensionPixelSize(R.dimen.soundstripe_category_outer_margin)
        val innerMargin = parent.resources.getDimensionPixelSize(R.dimen.soundstripe_category_inner_margin)

        binding.concatRecycler.apply {
            layoutManager = GridLayoutManager(context, COLUMNS_NUMBER)
            addItemDecoration(
                CategoryRecyclerItemDecorator(
                    outerMargin,
                    innerMargin,
                    COLUMNS_NUMBER
                )
            )
        }

        return ConcatViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ConcatViewHolder, position: Int) {
        holder.bind(categoryAdapter)
    }

    /**
     * The whole category grid lives in this one row whatever the number of categories, including
     * zero.
     */
    override fun getItemCount() = 1

    override fun getItemViewType(position: Int): Int {
        return HORIZONTAL_RECYCLER_VIEW_TYPE
    }

    inner class ConcatViewHolder(
        private val binding: ItemConcatRecyclerBinding
    ) : ConcatHolder<CategoryAdapter>(binding.root) {

        override fun bind(adapter: CategoryAdapter) {
            // Setting the adapter here is the only link between the holder and categoryAdapter.
            binding.concatRecycler.adapter = adapter
        }
    }
}
