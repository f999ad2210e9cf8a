/*
 * Shows a RecyclerView of time effects built from the providers given to setSupportedEffects, each
 * starting unchecked. Tapping a row rebuilds the list so that only that row is checked, and the
 * adapter reads the current list on every bind. Done looks for the checked entry: if one exists,
 * its Effect goes to the callback set by setDoneCallback; if none does, only a warning is logged
 * and the sheet stays open. The setters only replace fields and notify the adapter. The maximum
 * height is stored in the arguments under MAX_HEIGHT.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.core.ui.widget.CheckableEffectView
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.SpeedV2BottomSheetBinding

/**
 * Speed sheet of the V2 editor: lists the time effects it is given, one checked at a time. Done
 * hands the checked one to the done callback as a time effect (type 2002) and closes; Cancel closes.
 */
internal class SpeedV2BottomSheet : BaseEditorV2BottomSheet(R.layout.speed_v2_bottom_sheet) {

    private val binding by viewBinding(SpeedV2BottomSheetBinding::bind)

    /**
     * Starts empty, so the list shows nothing until setSupportedEffects runs. The list is replaced
     * as a whole and never changed in place.
     */
    private var effects: List<CheckableEffect> = emptyList()
    /**
     * The default does nothing, so Done with no callback set just closes the sheet.
     */
    private var doneCallback: (Effect) -> Unit = {}
    private val adapter = Adapter()

    override var hideDim = true

    override fun logTag() = TAG

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.effectsRv.adapter = adapter
        with(binding.bottomActionsView) {
            titleView.setText(R.string.menu_item_speed)
            cancelView.setOnClickListener { close(discard = true) }
            doneView.setOnClickListener {
                // check keeps at most one entry checked, so the first checked entry is the only
                // one.
                val checked = effects.firstOrNull { it.checked }
                if (checked == null) {
                    SdkLogger.warning(TAG, "Cannot apply speed: nothing checked")
                    // Returning here leaves the sheet open, so the user can still pick an effect.
                    return@setOnClickListener
                }
                doneCallback(checked.effect)
                close()
            }
        }
    }

    fun setSupportedEffects(providers: List<VideoEffectProvider<EffectDrawable>>) {
        // Each provider becomes an Effect titled from its nameRes, with its id parsed as the
        // effect URI. Every entry starts unchecked, so nothing is preselected.
        effects = providers.map { provider ->
            val effect = Effect(
                title = getString(provider.nameRes),
                typeId = 2002,
                effectUri = Uri.parse(provider.id),
                provider = provider,
                iconRes = provider.iconRes,
                colorRes = provider.colorRes
            )
            CheckableEffect(effect, checked = false, uncheckable = false)
        }
        // The whole list is new, so every row is rebound.
        adapter.notifyDataSetChanged()
    }

    fun setDoneCallback(callback: (Effect) -> Unit) {
        doneCallback = callback
    }

    private fun check(position: Int) {
        // With three effects, tapping position 1 gives [false, true, false]. Tapping the checked
        // row again keeps it checked. A position of RecyclerView.NO_POSITION (-1) matches no
        // index, so every entry ends up unchecked.
        effects = effects.mapIndexed { index, item -> item.copy(checked = index == position) }
        adapter.notifyDataSetChanged()
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = effects.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = parent.context.layoutInflater.inflate(R.layout.item_editor_v2_effect, parent, false)
            return object : RecyclerView.ViewHolder(view) {}.apply {
                // The position is read at click time, so it matches the row's current place in the
                // adapter, not its place when the holder was created.
                itemView.setOnClickListener { check(bindingAdapterPosition) }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = effects[position]
            // The cast requires the root of item_editor_v2_effect to be a CheckableEffectView.
            val effectView = holder.itemView as CheckableEffectView
            effectView.requireViewById<ImageView>(com.fenriro.sdk.core.ui.R.id.effectImageView)
                .setImageResource(item.effect.iconRes ?: com.fenriro.sdk.core.ui.R.drawable.bg_effect_v2_normal)
            effectView.setEffect(item)
        }
    }

    companion object {
        const val TAG = "SpeedV2BottomSheet"

        @JvmStatic
        fun newInstance(maxHeight: Int) = SpeedV2BottomSheet().apply {
            arguments = bundleOf("MAX_HEIGHT" to maxHeight)
        }
    }
}
