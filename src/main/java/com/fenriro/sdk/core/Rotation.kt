package com.fenriro.sdk.core

/**
 * Clockwise rotation of a media source; [angle] in degrees, as a view's rotation takes it.
 */
enum class Rotation(val angle: Float) {
    ROTATION_0(0f),
    ROTATION_90(90f),
    ROTATION_180(180f),
    ROTATION_270(270f);

    companion object {
        /**
         * Any angle is brought into 0..359 first; an angle that is not a multiple of 90 gives
         * ROTATION_0.
         */
        fun fromAngle(angle: Int): Rotation {
            val normalized = ((angle % 360 + 360) % 360).toFloat()
            return values().firstOrNull { it.angle == normalized } ?: ROTATION_0
        }
    }
}
