/*
 * Shows a bottom sheet with a list of checkable effects and reports the user's choices to an
 * ActionCallback. The host passes data through handleEffectsBundle. It records the first selected
 * effect once and submits the bundle's items to a ListAdapter. In each row, an effect whose uri is
 * a network URL acts as a download start/cancel toggle, and any other effect reports a selection.
 * Done applies the checked effect, while the left button either discards or, in apply-to-all mode,
 * applies the checked effect to all. The title and mode are read lazily from arguments, so the
 * sheet must be built with newInstance before any lazy field is touched.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView

import androidx.annotation.LayoutRes
import androidx.annotation.Px
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import by.kirich1409.viewbindingdelegate.viewBinding

import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.isNullOrEmpty
import com.fenriro.sdk.core.ext.whenStateAtLeast
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.core.ui.widget.BorderedImageView
import com.fenriro.sdk.core.ui.widget.CheckableEffectView
import com.fenriro.sdk.ve.effects.CheckableEffectsBundle
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.EffectsV2BottomSheetBinding
import com.google.android.material.progressindicator.CircularProgressIndicator

import kotlinx.android.extensions.LayoutContainer

import kotlin.jvm.JvmStatic

import kotlin.LazyThreadSafetyMode.NONE

/**
 * Items are the same when they wrap the same effect uri, so a change of the checked flag or of
 * the download state rebinds the row.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableEffect>() {
    override fun areItemsTheSame(oldItem: CheckableEffect, newItem: CheckableEffect) =
        oldItem.effect.effectUri == newItem.effect.effectUri

    override fun areContentsTheSame(oldItem: CheckableEffect, newItem: CheckableEffect) =
        oldItem == newItem
}

internal class EffectsV2BottomSheet : BaseEditorV2BottomSheet(R.layout.effects_v2_bottom_sheet) {

    private val binding by viewBinding(EffectsV2BottomSheetBinding::bind)

    /**
     * The setter reads effectsAdapter, which forces its lazy creation and so reads the arguments.
     * Arguments must therefore already be set when a callback is assigned.
     */
    var callback: ActionCallback? = null
        set(value) {
            effectsAdapter.actionCallback = value
            field = value
        }

    /**
     * The layout is chosen once, on first access: apply-to-all mode uses the transition item
     * layout and the default mode uses the plain effect item.
     */
    private val effectsAdapter by lazy(NONE) {
        val layoutRes = if (supportApplyAll)
            R.layout.item_editor_v2_transition_effect
        else
            R.layout.item_editor_v2_effect

        Adapter(layout = layoutRes)
    }

    /**
     * Makes sure the list scrolls to the checked row only after the first submitted list, not
     * after every later update.
     */
    private var scrollToFirst = true
    private var effectsBundle: CheckableEffectsBundle? = null
    /**
     * This is taken from the first bundle only and is passed to every callback as the initial
     * effect, so later bundles never replace it.
     */
    private var selectedEffect: TimedEffect? = null

    private val title by lazy(NONE) {
        requireArguments().getString(EXTRA_TITLE) ?: ""
    }

    private val supportApplyAll: Boolean by lazy(NONE) {
        requireArguments().getBoolean(EXTRA_SUPPORT_APPLY_ALL)
    }

    override var hideDim = true

    /**
     * Dismissing the sheet reports a discard only in the default mode. In apply-to-all mode a
     * cancel reports nothing.
     */
    override fun onCancel() {
        if (!supportApplyAll) {
            effectsAdapter.actionCallback?.onDiscardEffect(selectedEffect)
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        effectsAdapter.actionCallback = callback
    }

    override fun logTag() = TAG

    fun setImageLoader(imageLoader: ImageLoader) {
        effectsAdapter.imageLoader = imageLoader
    }

    /**
     * A bundle can arrive many times, for example after a download or a selection. Each one
     * replaces the list, but only the first sets selectedEffect and the adapter's initialEffect.
     */
    fun handleEffectsBundle(bundle: CheckableEffectsBundle) {
        this.effectsBundle = bundle

        if (selectedEffect == null) {
            selectedEffect = bundle.firstSelected
            effectsAdapter.initialEffect = selectedEffect
        }

        // The commit callback runs after the diff is applied, so currentList already holds the new
        // items when the checked index is looked up.
        effectsAdapter.submitList(bundle.items) {
            whenStateAtLeast(Lifecycle.State.CREATED) {
                if (scrollToFirst) {
                    scrollToFirst = false
                    scrollColorEffectsToChecked()
                }
            }
        }
    }

    private fun initViews() {
        binding.bottomActionsView.titleView.text = title

        binding.bottomActionsView.doneView.setOnClickListener {
            // If no item is checked, Done only logs a warning and the sheet stays open.
            val checkedEffect = effectsAdapter.getCheckedEffect()

            if (checkedEffect == null) {
                SdkLogger.warning(TAG, "Cannot apply effect: unknown")
                return@setOnClickListener
            }

            // Both the newly checked effect and the initial one are sent, so the receiver can
            // compare them. The sheet then closes without discarding.
            effectsAdapter.actionCallback?.onApplyEffect(checkedEffect.effect, selectedEffect)
            close(discard = false)
        }

        if (supportApplyAll) {
            binding.bottomActionsView.cancelView.text = getString(R.string.apply_to_all)
        }

        binding.bottomActionsView.cancelView.setOnClickListener {
            handleLeftAction()
        }

        binding.effectsRv.adapter = effectsAdapter

        // With no item animator, rows that are rebound after a checked or download change update
        // in place. The only motion is the row's own animateScale.
        binding.effectsRv.itemAnimator = null
    }

    /**
     * Handles the left button. In the default mode it works as cancel and closes with discard. In
     * apply-to-all mode it sends the checked effect to onApplyToAll, or only logs if nothing is
     * checked.
     */
    private fun handleLeftAction() {
        if (!supportApplyAll) {
            close(discard = true)
            return
        }

        val checkedEffect = effectsAdapter.getCheckedEffect()
            ?: run {
                SdkLogger.warning(TAG, "Cannot obtain checked effect!")
                return
            }

        effectsAdapter.actionCallback?.onApplyToAll(checkedEffect.effect)
        close(discard = false)
    }

    fun showSnackbarMessage(message: String) {
        dialog?.window?.decorView?.showSnackbar(
            binding.snackbarAnchor,
            message
        )
    }

    private fun scrollColorEffectsToChecked() {
        val currentList = effectsAdapter.currentList
        // The index is -1 when no item is checked, and then no scroll happens. If the third item
        // is checked, index is 2 and the list scrolls to position 2.
        val index = currentList.firstOrNull { it.checked }?.let { currentList.indexOf(it) } ?: -1
        if (index > 0 || index == 0) {
            binding.effectsRv.scrollToPosition(index)
        }
    }

    /**
     * These are events from the sheet and its rows. Selection and download events come from row
     * clicks, while apply, discard and apply-to-all events come from the sheet's buttons and
     * cancel.
     */
    interface ActionCallback {

        fun onEffectSelected(effect: Effect, initialEffect: TimedEffect?)

        fun onApplyEffect(effect: Effect, initialEffect: TimedEffect?)
        fun onDiscardEffect(initialEffect: TimedEffect?)
        fun onApplyToAll(effect: Effect)

        fun onStartDownloading(checkableEffect: CheckableEffect, position: Int)
        fun onCancelDownloading(checkableEffect: CheckableEffect)

    }

    private class Adapter(
        @LayoutRes
        private val layout: Int
    ) : ListAdapter<CheckableEffect, Adapter.ViewHolder>(DIFF_CALLBACK) {

        var actionCallback: ActionCallback? = null
        var initialEffect: TimedEffect? = null
        var imageLoader: ImageLoader? = null

        init {
            // Stable ids come from getItemId, which hashes the whole item.
            setHasStableIds(true)
        }

        fun clear() {
            submitList(emptyList())
        }

        /**
         * Returns null for an empty list; otherwise it takes the type id of the first item only.
         */
        fun getTypeId() = if (currentList.isEmpty()) null
        else currentList[0].effect.typeId

        fun getCheckedEffect(): CheckableEffect? {
            return currentList.find { it.checked }
        }

        fun isArEffectChecked(): Boolean {
            return getCheckedEffect()?.effect?.effectUri.isNullOrEmpty().not()
        }

        override fun getItemId(position: Int): Long {
            return getItem(position).hashCode().toLong()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = parent.context.layoutInflater.inflate(layout, parent, false)
            // The holder keeps the callback and initial effect it was created with. Changing the
            // adapter's fields later only affects holders inflated after the change.
            return ViewHolder(view, actionCallback, initialEffect)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = getItem(position)
            holder.bind(item)
        }

        inner class ViewHolder(
            view: View,
            callback: ActionCallback?,
            initialEffect: TimedEffect?
        ) : RecyclerView.ViewHolder(view), LayoutContainer {

            /**
             * The item layout's root view must be a CheckableEffectView; any other root fails this
             * cast when the holder is created.
             */
            private val effectView: CheckableEffectView = view as CheckableEffectView

            /**
             * The scale type from the inflated layout is stored here so bind can restore it. Rows
             * that show an icon switch it to CENTER, and recycled holders would keep that setting
             * otherwise.
             */
            private val defaultScaleType: ImageView.ScaleType = view.requireViewById<ImageView>(
                com.fenriro.sdk.core.ui.R.id.effectImageView
            ).scaleType

            override val containerView: View
                get() = itemView

            /**
             * This view is looked up again on every access rather than cached.
             */
            val downloadingAnimationView
                get() = containerView.requireViewById<CircularProgressIndicator>(
                    com.fenriro.sdk.core.ui.R.id.downloadingAnimationView
                )

            init {
                // The clicked item is read from the view's tag, which bind sets. For a network
                // uri, a click cancels a running download or starts one with the row's position. A
                // click on a checked item that is marked uncheckable is ignored. Any other click
                // is reported as a selection.
                effectView.setOnClickListener {
                    (it.tag as? CheckableEffect)?.let { effect ->
                        if (URLUtil.isNetworkUrl(effect.effect.effectUri.toString())) {
                            if (effect.effect.isDownloading) {
                                callback?.onCancelDownloading(effect)
                            } else {
                                callback?.onStartDownloading(effect, adapterPosition)
                            }
                            return@setOnClickListener
                        }

                        if (effect.checked && effect.uncheckable) {
                            // already selected
                            return@setOnClickListener
                        }

                        callback?.onEffectSelected(effect.effect, initialEffect)
                    }
                }
            }

            fun bind(checkableEffect: CheckableEffect) {
                // This tag is what the click listener reads, so it always reflects the last bound
                // item.
                containerView.tag = checkableEffect
                // A missing preview becomes Uri.EMPTY, so one comparison below covers both null
                // and empty.
                val effectImageUri = checkableEffect.effect.previewUri ?: Uri.EMPTY
                val imageView = containerView.findViewById<BorderedImageView>(
                    com.fenriro.sdk.core.ui.R.id.effectImageView
                ) as ImageView
                val downloadArButton = containerView.requireViewById<ImageView>(
                    com.fenriro.sdk.core.ui.R.id.effectDownloadBtn
                )
                // The download image and scale type are reset on every bind because holders are
                // recycled between items.
                downloadArButton.setImageResource(R.drawable.ic_download_btn)
                imageView.scaleType = defaultScaleType

                // There are three cases. With no preview and no icon, the normal background is
                // shown. With only an icon, the icon is shown centred. With a preview uri, the
                // thumbnail is loaded through the image loader with placeholder and error
                // drawables.
                if (effectImageUri == Uri.EMPTY) {
                    if (checkableEffect.effect.iconRes == null) {
                        imageView.setImageResource(com.fenriro.sdk.core.ui.R.drawable.bg_effect_v2_normal)
                    } else {
                        imageView.scaleType = ImageView.ScaleType.CENTER

                        imageView.setImageResource(
                            checkableEffect.effect.iconRes
                                ?: com.fenriro.sdk.core.ui.R.drawable.bg_effect_v2_normal
                        )
                    }
                } else {
                    imageLoader?.loadThumbnail(
                        imageView, effectImageUri,
                        com.fenriro.sdk.core.ui.R.drawable.bg_effect_placeholder,
                        com.fenriro.sdk.core.ui.R.drawable.bg_effect_error,
                    )
                }

                effectView.setEffect(checkableEffect)
                effectView.animateScale()

                // For a network uri, the spinner shows while downloading and the download button
                // shows otherwise. For a local uri, both are hidden.
                if (URLUtil.isNetworkUrl(checkableEffect.effect.effectUri.toString())) {
                    downloadingAnimationView.isVisible = checkableEffect.effect.isDownloading
                    downloadArButton.isVisible = !checkableEffect.effect.isDownloading
                } else {
                    downloadArButton.isVisible = false
                    downloadingAnimationView.isVisible = false
                }
            }
        }
    }

    companion object {
        const val TAG = "EffectsV2BottomSheet"
        private const val EXTRA_TITLE = "EXTRA_TITLE"
        private const val EXTRA_SUPPORT_APPLY_ALL = "EXTRA_SUPPORT_APPLY_ALL"

        /**
         * All settings go into the arguments bundle here. The lazy title and mode fields read them
         * later through requireArguments. The title is also shown in the sheet's bottom actions
         * bar.
         */
        @JvmStatic
        fun newInstance(
            @Px maxHeight: Int,
            title: String,
            supportApplyAll: Boolean = false
        ) = EffectsV2BottomSheet().apply {
            arguments = bundleOf(
                "MAX_HEIGHT" to maxHeight,
                EXTRA_TITLE to title,
                EXTRA_SUPPORT_APPLY_ALL to supportApplyAll
            )
        }
    }
}
