package com.fenriro.sdk.effects.ve

/**
 * A registered effect: the drawable (or equalizer) class and the identifier its resources are
 * named after.
 */
data class VideoEffect<T>(
    val clazz: Class<T>,
    val resourceIdentifier: String
)
