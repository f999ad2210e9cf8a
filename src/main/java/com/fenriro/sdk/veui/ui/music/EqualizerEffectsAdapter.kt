/*
 * Lists equalizer effects in a RecyclerView and forwards a tapped item to onCheckedEffectCallback.
 * Every row shares one click listener, which finds its item through the view tag that onBind sets,
 * so no position lookup is needed. Binding shows the effect state, a preview thumbnail or a plain
 * gray fill, and a border on the checked item.
 */
package com.fenriro.sdk.veui.ui.music

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.veui.databinding.ItemEqualizerEffectBinding
import com.fenriro.sdk.veui.domain.music.EqualizerEffectData

class EqualizerEffectsAdapter(
    private val imageLoader: ImageLoader,
    private val onCheckedEffectCallback: (EqualizerEffectData) -> Unit,
) : ListAdapter<EqualizerEffectData, EqualizerEffectsAdapter.EffectViewHolder>(DIFF_CALLBACK) {

    private val onClickListener = View.OnClickListener {
        // Rows not yet bound carry no tag and are ignored.
        val data = it.tag as? EqualizerEffectData ?: return@OnClickListener
        val effect = data.effect

        // Tapping an already checked effect that is marked uncheckable does nothing.
        if (effect.checked && effect.uncheckable) return@OnClickListener

        onCheckedEffectCallback(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder {
        val viewBinding = ItemEqualizerEffectBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return EffectViewHolder(viewBinding)
    }

    override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }


    inner class EffectViewHolder(private val viewBinding: ItemEqualizerEffectBinding) :
        AbstractViewHolder<EqualizerEffectData>(viewBinding.root) {

        init {
            // Set once per holder; the item it acts on follows the tag on each rebind.
            itemView.setOnClickListener(onClickListener)
        }

        override fun onBind(data: EqualizerEffectData) = with(viewBinding) {
            equalizerItemEffectView.setEffect(data.effect)

            data.effect.effect.previewUri?.let {
                imageLoader.loadThumbnail(
                    equalizerItemEffectView.imageView,
                    it,
                    R.drawable.bg_effect_placeholder,
                    R.drawable.bg_effect_error
                )
            } ?: let {
                // Effects without a preview URI get a gray fill, which replaces any image left
                // from a recycled row.
                equalizerItemEffectView.imageView.setImageResource(com.fenriro.sdk.veui.R.color.lightGray)
            }

            equalizerItemEffectView.imageView.setDrawBorder(data.effect.checked)
            equalizerItemEffectView.animateScale()

            // Set last, so from now on the click listener acts on this item.
            itemView.tag = data
        }
    }
}
