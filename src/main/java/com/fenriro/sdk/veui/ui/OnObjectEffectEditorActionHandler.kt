package com.fenriro.sdk.veui.ui

import androidx.fragment.app.Fragment
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import kotlin.reflect.KClass

/**
 * The host of the editor's screens: opens the editor of an object effect.
 */
interface OnObjectEffectEditorActionHandler {
    /** Opens the editor for a new effect of type (effect null) or for effect. */
    fun handleAddObjectEffect(type: KClass<out ObjectEffect>, effect: ObjectEffect?)

    fun handleOpenObjectEffectEditor(fragment: Fragment, tag: String)
}
