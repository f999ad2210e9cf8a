/*
 * Turns an effect into its title, for use wherever a function is expected.
 */
package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.core.effects.Effect

internal object EffectTitleMapper : (Effect) -> String {
    override fun invoke(effect: Effect) = effect.title
}
