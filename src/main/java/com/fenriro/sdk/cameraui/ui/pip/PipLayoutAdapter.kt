/*
 * Shows a list of PipLayoutSettings, each wrapped in CheckableData, with checked entries drawn
 * with a border and a selected description. ActionViewHolder attaches one click listener per
 * holder. onBind copies the icon, text, checked state and tag into the binding. A click sends the
 * settings stored in the tag to onLayoutClicked. DIFF_CALLBACK matches items by their settings, so
 * toggling checked rebinds the existing row instead of replacing it.
 */
package com.fenriro.sdk.cameraui.ui.pip

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.cameraui.databinding.ItemPipLayoutBinding
import com.fenriro.sdk.cameraui.domain.PipLayoutSettings
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

class PipLayoutAdapter(
    private val onLayoutClicked: (PipLayoutSettings) -> Unit
) : ListAdapter<CheckableData<PipLayoutSettings>, AbstractViewHolder<CheckableData<PipLayoutSettings>>>(DIFF_CALLBACK) {

    init {
        // getItemId hashes the whole CheckableData wrapper, not only its settings.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<CheckableData<PipLayoutSettings>> {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemPipLayoutBinding.inflate(inflater, parent, false)
        return ActionViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: AbstractViewHolder<CheckableData<PipLayoutSettings>>,
        position: Int
    ) {
        holder.onBind(getItem(position))
    }

    override fun getItemId(position: Int) = getItem(position).hashCode().toLong()

    private inner class ActionViewHolder(val binding: ItemPipLayoutBinding) :
        AbstractViewHolder<CheckableData<PipLayoutSettings>>(binding.root) {

        init {
            with(binding) {
                // Set once per holder. The listener reads the settings from the tag, so it follows
                // rebinding, and a click before the first bind does nothing.
                pipLayoutSettingParent.setOneFirePerIntervalClickListener {
                    (it.tag as? PipLayoutSettings)?.let {
                        onLayoutClicked(it)
                    }
                }
            }
        }

        // The checked flag drives both the image border and the description's selected state.
        override fun onBind(data: CheckableData<PipLayoutSettings>) {
            val settings = data.data
            with(binding) {
                pipLayoutSettingImage.setDrawBorder(data.checked)
                pipLayoutSettingImage.setImageResource(settings.iconRes)
                pipLayoutSettingDescription.isSelected = data.checked
                pipLayoutSettingDescription.setText(settings.stringRes)
                // Read back by the click listener set in init.
                pipLayoutSettingParent.tag = settings
            }
        }
    }
}

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableData<PipLayoutSettings>>() {
    // The identity check compares only the wrapped settings. A change in checked then fails
    // areContentsTheSame, and the row is rebound in place.
    override fun areItemsTheSame(oldItem: CheckableData<PipLayoutSettings>, newItem: CheckableData<PipLayoutSettings>) =
        oldItem.data == newItem.data

    override fun areContentsTheSame(oldItem: CheckableData<PipLayoutSettings>, newItem: CheckableData<PipLayoutSettings>) =
        oldItem == newItem
}
