/*
 * Shows a row of aspect settings, each wrapped with a checked flag, and reports taps back through
 * onSettingsClicked. ListAdapter compares each submitted list against the previous one using
 * DIFF_CALLBACK and calls onBindViewHolder for changed rows. Each holder draws the checked state
 * and the item's icon and title. It also stores the bound settings in the parent view's tag, and
 * the click listener installed once in the holder's init reads that tag. This means a recycled
 * holder always reports the item it last bound.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.veui.databinding.ItemAspectSettingsBinding
import com.fenriro.sdk.veui.ext.getIconRes
import com.fenriro.sdk.veui.ext.titleRes

internal class AspectSettingsAdapter(
    private val onSettingsClicked: (AspectSettings) -> Unit
) : ListAdapter<CheckableData<AspectSettings>, AbstractViewHolder<CheckableData<AspectSettings>>>(
    DIFF_CALLBACK
) {
    init {
        setHasStableIds(true)
    }

    /**
     * The id comes from the wrapper's hashCode, so wrappers that are equal share an id. A hash
     * collision between different items would also give them the same id.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).hashCode().toLong()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<CheckableData<AspectSettings>> {
        return AspectViewHolder(
            ItemAspectSettingsBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<CheckableData<AspectSettings>>, position: Int) {
        holder.onBind(getItem(position))
    }

    private inner class AspectViewHolder(private val viewBinding: ItemAspectSettingsBinding) :
        AbstractViewHolder<CheckableData<AspectSettings>>(viewBinding.root) {

        init {
            // The listener is attached once per holder rather than on every bind. It reads the tag
            // at click time, and a tag that is null or not AspectSettings is silently ignored.
            viewBinding.aspectSettingsParent.setOneFirePerIntervalClickListener {
                (it.tag as? AspectSettings)?.let(onSettingsClicked)
            }
        }

        override fun onBind(data: CheckableData<AspectSettings>) {
            val settingsData = data.data

            // The checked flag drives both the border and the activated state, so a selector
            // drawable and the border switch together.
            viewBinding.aspectSettingsImage.setDrawBorder(data.checked)
            viewBinding.aspectSettingsImage.isActivated = data.checked
            // Only EditorAspectSettings supply an icon and title. Other settings types leave these
            // two views as the recycled holder last set them.
            if (settingsData is EditorAspectSettings) {
                viewBinding.aspectSettingsImage.setImageResource(settingsData.getIconRes())
                viewBinding.aspectSettingsDescription.text =
                    itemView.context.getString(settingsData.titleRes())
            }
            // This tag must be set on every bind, because the click listener from init uses it to
            // know which settings to report.
            viewBinding.aspectSettingsParent.tag = settingsData
        }
    }
}

/**
 * Rows are matched by their wrapped settings, so a change in only the checked flag counts as a
 * content change of the same row and rebinds it in place.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableData<AspectSettings>>() {
    override fun areItemsTheSame(
        oldItem: CheckableData<AspectSettings>,
        newItem: CheckableData<AspectSettings>
    ): Boolean {
        return oldItem.data == newItem.data
    }

    override fun areContentsTheSame(
        oldItem: CheckableData<AspectSettings>,
        newItem: CheckableData<AspectSettings>
    ): Boolean {
        return oldItem == newItem
    }
}
