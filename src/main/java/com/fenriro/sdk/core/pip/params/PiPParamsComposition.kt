package com.fenriro.sdk.core.pip.params

import android.graphics.Rect

/**
 * Configuration class which provides information to PiP composition author
 * at what position, which media source should be drawn.
 * At [params] you can find which source type should be drawn and to which position.
 */
data class PiPParamsComposition(val params: List<PiPParamsSource>) {

    /**
     * The default holds one camera source whose rect always fills the draw size, so 1080x1920
     * gives Rect(0, 0, 1080, 1920); the second lambda argument is ignored.
     */
    companion object {
        /**
         * By default camera video will be in fullscreen.
         */
        @JvmField
        val DEFAULT = PiPParamsComposition(
            listOf(
                PiPParamsSource(
                    PiPParamsSourceType.CAMERA,
                    sizeTransform = { drawSize, _ ->
                        PiPParamsSourceDrawData(Rect(0, 0, drawSize.width, drawSize.height), null)
                    }
                )
            )
        )
    }
}
