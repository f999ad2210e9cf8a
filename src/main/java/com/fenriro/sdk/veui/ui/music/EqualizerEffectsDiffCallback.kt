package com.fenriro.sdk.veui.ui.music

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.veui.domain.music.EqualizerEffectData

/** Items are the same equalizer when their titles match; their contents when all else does too. */
internal val DIFF_CALLBACK = object : DiffUtil.ItemCallback<EqualizerEffectData>() {
    override fun areItemsTheSame(oldItem: EqualizerEffectData, newItem: EqualizerEffectData) =
        oldItem.effect.effect.title == newItem.effect.effect.title

    override fun areContentsTheSame(oldItem: EqualizerEffectData, newItem: EqualizerEffectData) =
        oldItem.effect == newItem.effect
}
