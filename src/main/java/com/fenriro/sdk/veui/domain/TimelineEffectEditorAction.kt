package com.fenriro.sdk.veui.domain

import androidx.annotation.StringRes

/**
 * A button of a timeline effect editor: its title, and whether it acts on the selected effect (an
 * edit button) rather than adding one (a source button). Actions of one class are equal.
 */
abstract class TimelineEffectEditorAction(
    @StringRes val titleRes: Int,
    val isEditAction: Boolean
) {
    override fun equals(other: Any?): Boolean = other != null && other.javaClass == javaClass

    override fun hashCode(): Int = javaClass.hashCode()
}
