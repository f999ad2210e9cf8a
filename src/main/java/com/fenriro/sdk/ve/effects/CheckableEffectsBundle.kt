package com.fenriro.sdk.ve.effects

import com.fenriro.sdk.core.effects.CheckableEffect

/**
 * A titled list of effects to choose from, with the timeline effect they were opened for.
 */
class CheckableEffectsBundle(
    effects: List<CheckableEffect>,
    title: String,
    checked: TimedEffect?
) {
    val items: List<CheckableEffect> = effects

    val name: String = title

    val firstSelected: TimedEffect? = checked
}
