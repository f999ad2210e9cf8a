/*
 * Binds CheckableArEffect items to CheckableEffectView cells created in code. Each bind shows the
 * name and checked state, loads the preview through the ImageLoader or uses a fixed drawable, and,
 * while the effect is not downloaded, shows either the download button or the progress view. Taps
 * are throttled and routed to actionCallback by the effect's download state and the item's
 * downloading flag. The adapter changes no item itself, so the owner must submit a new list to
 * show a started download or a new selection; with a null actionCallback taps do nothing.
 */
package com.fenriro.sdk.core.ui

import android.net.Uri
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.widget.CheckableEffectView

/**
 * Shows AR effects (masks) and colour filters as checkable items. A tap on an effect that is not
 * downloaded yet starts its download, a tap during the download cancels it, and any other tap
 * selects or deselects the effect.
 */
class CheckableArEffectsAdapter(
    private val imageLoader: ImageLoader,
    private val actionCallback: ActionCallback?
) : ListAdapter<CheckableArEffect, CheckableArEffectsAdapter.ViewHolder>(DIFF_CALLBACK) {

    interface ActionCallback {
        /**
         * checked on the effect is the state before the tap.
         */
        fun onEffectSelected(checkableEffect: CheckableArEffect)

        /**
         * position is bindingAdapterPosition at tap time, which is RecyclerView.NO_POSITION if the
         * holder is no longer bound to an item.
         */
        fun onStartDownloading(checkableEffect: CheckableArEffect, position: Int)

        fun onCancelDownloading(checkableEffect: CheckableArEffect)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = CheckableEffectView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(getItem(position))
    }

    inner class ViewHolder(
        private val effectView: CheckableEffectView
    ) : AbstractViewHolder<CheckableArEffect>(effectView) {

        override fun onBind(data: CheckableArEffect) {
            val effect = data.arEffect
            effectView.setContent(effect.name, data.checked)
            // Runs on every bind, including rebinds caused only by a changed checked or
            // downloading flag.
            effectView.animateScale()
            val preview = effect.preview
            // A null or empty preview skips the loader and shows a bundled background; any other
            // string is parsed as a Uri, with a placeholder during the load and an error drawable
            // if it fails.
            if (preview.isNullOrEmpty()) {
                effectView.imageView.setImageResource(R.drawable.bg_effect_normal_new)
            } else {
                imageLoader.loadThumbnail(
                    effectView.imageView,
                    Uri.parse(preview),
                    R.drawable.bg_effect_placeholder,
                    R.drawable.bg_effect_error
                )
            }
            // Once the effect is downloaded both are hidden; before that exactly one of the two
            // shows, chosen by downloading.
            effectView.downloadButton.isVisible = !effect.isDownloaded && !data.downloading
            effectView.progressView.isVisible = !effect.isDownloaded && data.downloading
            // Set on every bind, so the listener acts on the item shown now.
            effectView.setOneFirePerIntervalClickListener {
                // The branch order matters: the downloading case must be tested before the plain
                // not-downloaded case, or a tap during a download would start another download
                // instead of cancelling it.
                when {
                    !effect.isDownloaded && data.downloading ->
                        actionCallback?.onCancelDownloading(data)
                    !effect.isDownloaded ->
                        actionCallback?.onStartDownloading(data, bindingAdapterPosition)
                    else -> actionCallback?.onEffectSelected(data)
                }
            }
        }
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableArEffect>() {
            // Id alone is not the key: two effects with the same id but different typeId are
            // treated as different items.
            override fun areItemsTheSame(oldItem: CheckableArEffect, newItem: CheckableArEffect) =
                oldItem.arEffect.id == newItem.arEffect.id &&
                        oldItem.arEffect.typeId == newItem.arEffect.typeId

            // A change in checked or downloading alone is enough to rebind the cell, besides any
            // difference the effect's equals reports.
            override fun areContentsTheSame(oldItem: CheckableArEffect, newItem: CheckableArEffect) =
                oldItem.arEffect == newItem.arEffect &&
                        oldItem.checked == newItem.checked &&
                        oldItem.downloading == newItem.downloading
        }
    }
}
