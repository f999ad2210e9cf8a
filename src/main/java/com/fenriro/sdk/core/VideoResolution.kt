package com.fenriro.sdk.core

/**
 * Output resolution of a video: the source's own, or an exact one named by its shorter side.
 */
sealed interface VideoResolution {

    /**
     * Keep the resolution of the source.
     */
    data object Original : VideoResolution

    /**
     * [size] is the shorter side in pixels, [bitrateBps] the video bitrate used for it.
     */
    enum class Exact(val size: Int, val bitrateBps: Int) : VideoResolution {
        VGA360(360, 1_200_000),
        VGA480(480, 2_000_000),
        QHD540(540, 2_500_000),
        HD(720, 4_000_000),
        FHD(1080, 8_000_000),
        QHD(1440, 12_000_000),
        UHD(2160, 24_000_000);

        companion object {
            /**
             * The largest resolution whose shorter side fits into [shortSide]; the smallest one
             * when none fits.
             */
            fun fromShortSide(shortSide: Int): Exact =
                values().lastOrNull { it.size <= shortSide } ?: VGA360
        }
    }
}
