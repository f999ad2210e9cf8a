/*
 * The sheet's RecyclerView is built in code. It observes the shared selected effect and rebuilds
 * the whole list on each change: first a "none" item, then one item per equalizer provider. An
 * item is checked when its filter graph equals that of the selected track's equalizer. A tap
 * passes the item's equalizer to applyEqualizerEffect; "none" carries null, which takes the track
 * back to its source.
 */
package com.fenriro.sdk.veui.ui.music

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.music.EqualizerEffectData
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

/**
 * The equalizers for the selected track in a row, "none" first; the checked one is applied to the
 * track at once.
 */
internal class EditEqualizerEffectsBottomSheet : BottomSheetDialogFragment() {

    companion object {
        fun newInstance() = EditEqualizerEffectsBottomSheet()
    }

    /**
     * Koin's sharedViewModel takes the view model from the host activity, so this sheet acts on
     * the same selection as the music editor.
     */
    private val viewModel: MusicEditorViewModel by sharedViewModel()
    private val editorEffects: EditorEffects by inject()
    private val imageLoader: ImageLoader by inject { parametersOf(this) }

    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        EqualizerEffectsAdapter(imageLoader) { viewModel.applyEqualizerEffect(it.equalizer) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            // A view made in code has no id unless it is given one. Without an id the list would
            // not save and restore its scroll state.
            id = R.id.equalizerEffectsRecyclerView
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@EditEqualizerEffectsBottomSheet.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.selectedEffect.observe(viewLifecycleOwner) { selected ->
            val checked = selected?.equalizerEffect?.filterGraph
            // "None" is checked when there is no selection or the selected track has no equalizer.
            val none = EqualizerEffectData(
                CheckableEffect(Effect(getString(R.string.equalizer_effect_none), 0), checked == null, true), null
            )
            adapter.submitList(listOf(none) + editorEffects.equalizer.map { provider ->
                val equalizer = provider.provide()
                // Each provider builds a fresh equalizer. So the check is made by comparing filter
                // graphs, not the objects themselves.
                EqualizerEffectData(
                    CheckableEffect(Effect(getString(provider.nameRes), 0, iconRes = provider.iconRes), equalizer.filterGraph == checked, true),
                    equalizer,
                )
            })
        }
    }
}
