package com.fenriro.sdk.veui.domain

/** Why an effect could not be added or changed on the timeline. */
open class EffectError {
    /** Shorter than the editor's minimum effect duration. */
    object InvalidDurationError : EffectError()

    /** No free time on any timeline. */
    object NoSpaceError : EffectError()
}
