package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

/** A linear list without predictive item animations (its items change while they animate). */
internal class NoPredictiveAnimationsLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
    override fun supportsPredictiveItemAnimations(): Boolean = false
}

/** [margin] around each cell of a grid of [columns] columns. */
internal class RecyclerItemDecorator(private val margin: Int, private val columns: Int) : RecyclerView.ItemDecoration() {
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

/**
 * One header row of a list: the title that [viewType] names, and a "view all" button when
 * [showViewAll] is set, which calls [onViewAll]. The view type is the section's own, so
 * decorators tell the sections apart.
 */
internal class AudioBrowserV2HeaderAdapter(
    private val viewType: Int,
    private val showViewAll: Boolean = true,
    private val showDivider: Boolean = false,
    private val visible: Boolean = true,
    private val onViewAll: () -> Unit,
) : RecyclerView.Adapter<AudioBrowserV2HeaderAdapter.HeaderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = HeaderViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.view_audio_browser_v2_list_header, parent, false)
    )

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        val view = holder.itemView
        view.requireViewById<TextView>(R.id.headerText).setText(titleOf(viewType))
        view.requireViewById<View>(R.id.divider).isVisible = showDivider
        view.requireViewById<TextView>(R.id.viewAllButton).apply {
            isVisible = showViewAll
            setOneFirePerIntervalClickListener { onViewAll() }
        }
    }

    override fun getItemViewType(position: Int) = viewType

    override fun getItemCount() = if (visible) 1 else 0

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private fun titleOf(type: Int) = when (type) {
        11 -> R.string.music_library_popular
        12 -> R.string.music_library_collections
        13 -> R.string.music_library_genres
        14 -> R.string.soundstripe_playlists_header
        15 -> R.string.soundstripe_categoties_header
        16 -> R.string.soundtripe_trending_songs
        17 -> R.string.soundtripe_artists
        else -> R.string.music_library_all_tracks
    }
}
