/*
 * Shows text styles as square image tiles. ListAdapter diffs each submitted list with
 * CheckableDiff, and a tap passes the tapped item to onClick; which item is checked comes back
 * only through the next submitted list.
 */
package com.fenriro.sdk.veui.ui.textstyle

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.veui.R

/** The text styles of a group, each shown by its preview; None is an empty tile. The checked one is framed. */
internal class TextStyleAdapter(private val onClick: (CheckableData<TextStyleType>) -> Unit) :
    ListAdapter<CheckableData<TextStyleType>, TextStyleAdapter.Holder>(CheckableDiff()) {

    class Holder(val view: ImageView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        ImageView(parent.context).apply {
            /**
             * 72 dp converted to pixels, so at density 2 the tile is 144 px square.
             */
            val size = (72 * resources.displayMetrics.density).toInt()
            layoutParams = RecyclerView.LayoutParams(size, size)
            /**
             * One twelfth of the side on every edge, 12 px for a 144 px tile, which leaves room
             * for the checked background to frame the image.
             */
            val padding = size / 12
            setPadding(padding, padding, padding, padding)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val style = getItem(position)
        with(holder.view) {
            when (val type = style.data) {
                is TextStyleType.Style -> setImageResource(type.textStyleRes)
                // Clears the image so a recycled tile that showed a style goes blank.
                TextStyleType.None -> setImageDrawable(null)
            }
            // Set on every bind, so a recycled tile never keeps the previous item's checked
            // background.
            setBackgroundResource(if (style.checked) R.color.text_style_checked else R.color.text_style_unchecked)
            setOnClickListener { onClick(style) }
        }
    }
}
