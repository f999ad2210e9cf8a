package com.fenriro.sdk.veui.domain

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes

import com.fenriro.sdk.veui.R

/**
 * The kinds of interaction that can be placed on the video, each with the theme attribute that
 * holds its tile in the interactions list.
 */
enum class InteractionOnVideoType(@AttrRes val listIconAttr: Int) {
    POLL(R.attr.interactions_list_poll),
    INTEREST(R.attr.interactions_list_interest)
}

/** The tile drawable that the context's theme sets for [type]; 0 when the theme sets none. */
@DrawableRes
fun getBgResIdForInteractionType(type: InteractionOnVideoType, context: Context): Int {
    val value = TypedValue()
    return if (context.theme.resolveAttribute(type.listIconAttr, value, true)) value.resourceId else 0
}
