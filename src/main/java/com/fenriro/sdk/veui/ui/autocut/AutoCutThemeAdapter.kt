/*
 * Shows auto-cut themes as a cover image and title, styling the checked one with a border and
 * brighter text. A full bind loads the image and title, while a bind with the `true` payload from
 * DiffCallback refreshes only the selection styling and click handler. Tapping an unchecked theme
 * passes it to onThemeApply. The adapter never changes `checked` itself, so the caller must submit
 * a new list for the highlight to move.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.ve.data.autocut.AutoCutTheme
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ItemAutocutThemeBinding

internal class AutoCutThemeAdapter(
    private val onThemeApply: (AutoCutTheme) -> Unit,
    private val imageLoader: ImageLoader
) : ListAdapter<CheckableData<AutoCutTheme>, AutoCutThemeAdapter.ViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemAutocutThemeBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * An empty payload list falls through to super, which runs the full two-argument bind. Only a
     * first payload of `true` triggers the selection-only update, and any other payload leaves the
     * row untouched.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any?>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else if (payloads[0] == true) {
            val item = getItem(position)
            holder.bindSelectedState(item)
        }
    }

    inner class ViewHolder(
        private val binding: ItemAutocutThemeBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: CheckableData<AutoCutTheme>) {
            with(binding) {
                // The track image string is parsed as a Uri, and the theme cover drawable is shown
                // if loading fails.
                imageLoader.loadImage(
                    autocutThemeImage,
                    Uri.parse(item.data.trackImg),
                    errorPlaceholderRes = R.drawable.auto_cut_theme_cover,
                    cornerRadiusPx = root.resources.getDimensionPixelSize(R.dimen.auto_cut_image_corner_radius)
                )
                themeTitle.text = item.data.trackName
                bindSelectedState(item)
            }
        }

        fun bindSelectedState(item: CheckableData<AutoCutTheme>) {
            with(binding) {
                // The listener is set again on every selection bind because it captures this
                // item's checked flag. If it were not refreshed, a row would keep acting on a
                // stale state. Taps on the already checked theme do nothing.
                binding.root.setOneFirePerIntervalClickListener {
                    if (!item.checked) {
                        onThemeApply.invoke(item.data)
                    }
                }
                autocutThemeImage.setDrawBorder(item.checked)
                // A checked theme gets full neutralLight text, and an unchecked one gets the 70%
                // opacity variant.
                themeTitle.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context,
                        if (item.checked) com.fenriro.sdk.core.ui.R.color.neutralLight
                        else com.fenriro.sdk.core.ui.R.color.neutralLightOpacity70
                    )
                )
            }
        }
    }
}
