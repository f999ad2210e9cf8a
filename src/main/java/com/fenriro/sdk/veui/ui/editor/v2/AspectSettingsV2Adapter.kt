/*
 * Shows the aspect-ratio options in a RecyclerView, with each option wrapped together with its
 * checked flag. DiffUtil matches rows by the wrapped AspectSettings and compares their contents by
 * full wrapper equality. Each holder gets one click listener when it is created. That listener
 * reads the settings that onBind last stored in the row's tag, so it always reports the item
 * currently bound.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.veui.databinding.ItemAspectSettingsV2Binding
import com.fenriro.sdk.veui.ext.getIconRes
import com.fenriro.sdk.veui.ext.titleRes

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableData<AspectSettings>>() {
    override fun areItemsTheSame(
        oldItem: CheckableData<AspectSettings>,
        newItem: CheckableData<AspectSettings>
    ): Boolean {
        // The same settings count as the same row, so flipping only the checked flag rebinds the
        // row in place instead of removing and inserting it.
        return oldItem.data == newItem.data
    }

    override fun areContentsTheSame(
        oldItem: CheckableData<AspectSettings>,
        newItem: CheckableData<AspectSettings>
    ): Boolean = oldItem == newItem
}

internal class AspectSettingsV2Adapter(
    private val onSettingsClicked: (AspectSettings) -> Unit
) : ListAdapter<CheckableData<AspectSettings>, AbstractViewHolder<CheckableData<AspectSettings>>>(DIFF_CALLBACK) {

    init {
        // Stable ids require getItemId below to give each row a consistent id.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): AbstractViewHolder<CheckableData<AspectSettings>> {
        val binding =
            ItemAspectSettingsV2Binding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AspectViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: AbstractViewHolder<CheckableData<AspectSettings>>, position: Int
    ) {
        holder.onBind(getItem(position))
    }

    /**
     * The id is derived from the whole CheckableData's hashCode, so it covers whatever that type's
     * hashCode covers.
     */
    override fun getItemId(position: Int): Long = getItem(position).hashCode().toLong()

    inner class AspectViewHolder(
        private val viewBinding: ItemAspectSettingsV2Binding
    ) : AbstractViewHolder<CheckableData<AspectSettings>>(viewBinding.root) {

        init {
            viewBinding.aspectSettingsParent.setOneFirePerIntervalClickListener {
                // Before the first bind the tag is not an AspectSettings, so the click is ignored.
                val data = it.tag as? AspectSettings ?: return@setOneFirePerIntervalClickListener
                onSettingsClicked(data)
            }
        }

        override fun onBind(data: CheckableData<AspectSettings>) {
            val item = data.data
            // The checked flag drives only the activated state of the icon and the label.
            viewBinding.imageView.isActivated = data.checked
            viewBinding.textView.isActivated = data.checked

            // Only EditorAspectSettings set an icon and title; other AspectSettings types leave
            // whatever the recycled views showed before.
            if (item is EditorAspectSettings) {
                viewBinding.imageView.setImageResource(item.getIconRes(true))
                viewBinding.textView.text =
                    itemView.context.getString(item.titleRes())
            }
            // Stored on every bind so the click listener set up in init reports the newly bound
            // item.
            viewBinding.aspectSettingsParent.tag = item
        }
    }
}
