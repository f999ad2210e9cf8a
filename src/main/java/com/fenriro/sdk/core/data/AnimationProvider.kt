package com.fenriro.sdk.core.data

/**
 * Supplies an animation to a view that shows one, e.g. the timer of the voice recording button.
 * Bound in Koin under a qualifier per use.
 */
interface AnimationProvider
