/*
 * Adds a footer of zero or one row to a list that loads more data: a progress bar while loading,
 * or a load-more button when more can be fetched. The row exists only while placeholderState is
 * Loading or LoadMore. Setting the property compares the old and new states and sends the matching
 * insert, remove or change notice for position 0. The button's click runs onLoadMore, and that
 * listener is set up once per holder.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ItemLoadMoreBinding
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

internal class ReposLoadStateAdapter(private val onLoadMore: () -> Unit) :
    RecyclerView.Adapter<ReposLoadStateAdapter.ReposLoadStateViewHolder>() {

    var placeholderState: PlaceholderState = PlaceholderState.Idle
        set(loadState) {
            // Equal states return early. Otherwise, for example, Idle to Loading inserts the row,
            // Loading to LoadMore changes it, and LoadMore to Idle removes it.
            if (field != loadState) {
                val oldItem = displayLoadStateAsItem(field)
                val newItem = displayLoadStateAsItem(loadState)

                when {
                    oldItem && !newItem -> notifyItemRemoved(0)
                    newItem && !oldItem -> notifyItemInserted(0)
                    oldItem && newItem -> notifyItemChanged(0)
                }

                field = loadState
            }
        }

    override fun onBindViewHolder(holder: ReposLoadStateViewHolder, position: Int) {
        holder.bind(placeholderState)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReposLoadStateViewHolder {
        return ReposLoadStateViewHolder(
            ItemLoadMoreBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ), onLoadMore
        )
    }

    override fun getItemViewType(position: Int): Int {
        // The layout resource ID serves as this row's view type.
        return R.layout.item_load_more
    }

    override fun getItemCount(): Int {
        return if (displayLoadStateAsItem(placeholderState)) 1 else 0
    }

    private fun displayLoadStateAsItem(loadState: PlaceholderState): Boolean {
        return loadState is PlaceholderState.LoadMore || loadState is PlaceholderState.Loading
    }

    class ReposLoadStateViewHolder(val binding: ItemLoadMoreBinding, onLoadMore: () -> Unit) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // Installed in init rather than in bind, so rebinding never stacks another listener.
            binding.loadMore.setOneFirePerIntervalClickListener {
                onLoadMore()
            }
        }

        fun bind(item: PlaceholderState) {
            with(binding) {
                when (item) {

                    PlaceholderState.Loading -> {
                        loadMore.visibility = View.GONE
                        progressBar.visibility = View.VISIBLE
                    }

                    is PlaceholderState.LoadMore -> {
                        loadMore.visibility = View.VISIBLE
                        progressBar.visibility = View.GONE
                    }

                    // Hides both views; while the state is Idle the adapter shows no row at all.
                    PlaceholderState.Idle -> {
                        loadMore.visibility = View.GONE
                        progressBar.visibility = View.GONE
                    }
                }
            }
        }
    }
}
