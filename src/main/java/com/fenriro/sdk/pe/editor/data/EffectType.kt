package com.fenriro.sdk.pe.editor.data

/**
 * Type of effects that can be applied to images
 */
enum class EffectType {
    /** Retouch effects */
    RETOUCH,

    /** Makeup looks */
    LOOKS,

    /** Hair effects */
    HAIR,

    /** Lips effects */
    LIPS,

    /** Eyes effects */
    EYES,

    /** Backdrop effects */
    BACKDROP,

    /** Filters */
    FILTERS,

    /** Overlays */
    OVERLAYS,

    /** Adjust effects */
    ADJUST
}
