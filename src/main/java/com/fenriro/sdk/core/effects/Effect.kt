package com.fenriro.sdk.core.effects

import android.net.Uri
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * An effect offered in an effects list.
 *
 * @param typeId category of the effect, e.g. 1000 colour, 1001 mask, 2001 visual, 2002 time,
 * 2007 transition, 2008 sticker
 * @param effectUri where the effect is stored; a network address for an effect not downloaded yet
 * @param provider creates the drawable of the effect
 * @param iconColorFilter colour the icon is tinted with
 * @param colorRes colour of the effect on the timeline, used when [colorInt] is null
 * @param isLocal the effect ships with the app
 */
data class Effect(
    val title: String,
    val typeId: Int,
    val effectUri: Uri = Uri.EMPTY,
    val previewUri: Uri? = null,
    val provider: EffectProvider<EffectDrawable>? = null,
    @ColorRes val iconColorFilter: Int? = null,
    @DrawableRes val iconRes: Int? = null,
    @ColorRes val colorRes: Int? = null,
    @ColorInt val colorInt: Int? = null,
    val isLocal: Boolean = false,
    val isDownloading: Boolean = false
)

/**
 * An [Effect] in a list where one can be checked; with [uncheckable] a tap on the checked effect
 * unchecks it.
 */
data class CheckableEffect(
    val effect: Effect,
    val checked: Boolean,
    val uncheckable: Boolean
)
