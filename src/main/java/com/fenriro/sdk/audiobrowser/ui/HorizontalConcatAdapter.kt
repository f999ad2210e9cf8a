/*
 * Presents a whole PlaylistAdapter as one row that scrolls sideways, so it can sit among other
 * adapters in a vertical list. The adapter always reports a single item, and that item's view is a
 * horizontal RecyclerView. onCreateViewHolder attaches the shared layout manager and a spacing
 * decoration, and the holder's bind hands it the playlist adapter. Scroll position survives
 * recycling: onViewRecycled stores the layout manager's state in state, and the next bind restores
 * it.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ItemConcatRecyclerBinding

internal class HorizontalConcatAdapter(
    context: Context,
    private val playlistAdapter: PlaylistAdapter,
    private val viewType: Int,
) : RecyclerView.Adapter<HorizontalConcatAdapter.ConcatViewHolder>() {

    // Saved layout state of the inner recycler, restored on the next bind
    var state: Parcelable? = null
    /**
     * Held by the adapter rather than the holder, so onViewRecycled can read its scroll state
     * without reaching into the holder.
     */
    private val recyclerLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConcatViewHolder {
        val binding = ItemConcatRecyclerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val itemDecoration = StartScreenPlaylistItemDecorator(
            parent.resources.getDimensionPixelSize(R.dimen.soundstripe_playlist_side_margin)
        )

        binding.concatRecycler.layoutManager = recyclerLayoutManager
        binding.concatRecycler.addItemDecoration(itemDecoration)
        return ConcatViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ConcatViewHolder, position: Int) {
        holder.bind(playlistAdapter)
    }

    override fun onViewRecycled(holder: ConcatViewHolder) {
        super.onViewRecycled(holder)
        state = recyclerLayoutManager.onSaveInstanceState()
    }

    /**
     * Returns the type given at construction, so this row's holder is pooled apart from holders of
     * other view types.
     */
    override fun getItemViewType(position: Int) = viewType

    override fun getItemCount(): Int = 1

    inner class ConcatViewHolder(
        private val binding: ItemConcatRecyclerBinding
    ) : ConcatHolder<PlaylistAdapter>(binding.root) {

        override fun bind(adapter: PlaylistAdapter) {
            binding.concatRecycler.adapter = adapter
            state?.let {
                binding.concatRecycler.layoutManager?.onRestoreInstanceState(it)
            }
        }
    }

}
