package com.fenriro.sdk.core.effects

/**
 * Base of the renderers that draw one full-frame quad.
 */
abstract class BaseRenderer : EffectRenderer {

    companion object {
        /**
         * Bottom-left, bottom-right, top-left, top-right, three coordinates each, for a triangle
         * strip.
         */
        @JvmField
        val RECTANGLE_VERTEX = floatArrayOf(
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            1.0f, 1.0f, 0.0f
        )

        /**
         * Texture corner of each vertex of [RECTANGLE_VERTEX].
         */
        @JvmField
        val RECTANGLE_TEXTURE = floatArrayOf(
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
        )
    }
}
