package com.fenriro.sdk.ve.data

import android.os.Parcel
import com.fenriro.sdk.core.ASPECT_RATIO_UNKNOWN
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import kotlin.math.abs
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

/**
 * The editor aspects: fixed width:height ratios, a free and a custom crop, and the original ratio
 * of the media.
 */
sealed class EditorAspectSettings(override val aspectRatio: AspectRatio) : AspectSettings {

    @Parcelize
    object Free : EditorAspectSettings(ASPECT_RATIO_UNKNOWN)

    @Parcelize
    object Custom : EditorAspectSettings(ASPECT_RATIO_UNKNOWN)

    @Parcelize
    object _16_9 : EditorAspectSettings(AspectRatio(16.0 / 9.0))

    @Parcelize
    object _4_3 : EditorAspectSettings(AspectRatio(4.0 / 3.0))

    @Parcelize
    object _3_4 : EditorAspectSettings(AspectRatio(3.0 / 4.0))

    @Parcelize
    object _4_5 : EditorAspectSettings(AspectRatio(4.0 / 5.0))

    @Parcelize
    object _1_1 : EditorAspectSettings(AspectRatio(1.0))

    @Parcelize
    object _9_16 : EditorAspectSettings(AspectRatio(9.0 / 16.0))

    /**
     * The ratio the media has; 0.0 when it could not be detected.
     */
    @Parcelize
    data class Original(override val aspectRatio: AspectRatio) : EditorAspectSettings(aspectRatio) {
        private companion object : Parceler<Original> {
            override fun create(parcel: Parcel) = Original(AspectRatio(parcel.readDouble()))

            override fun Original.write(parcel: Parcel, flags: Int) {
                parcel.writeDouble(aspectRatio.aspect)
            }
        }
    }

    companion object {
        private const val ASPECT_TOLERANCE = 0.01

        /**
         * The fixed aspect with this ratio (within 0.01), otherwise Original with the ratio.
         * Example: 0.5625 gives _9_16, 0.7 gives Original(0.7).
         */
        fun detectAspectSettings(aspect: Double): EditorAspectSettings =
            listOf(_16_9, _4_3, _3_4, _4_5, _1_1, _9_16)
                .firstOrNull { abs(it.aspectRatio.aspect - aspect) < ASPECT_TOLERANCE }
                ?: Original(AspectRatio(aspect))
    }
}
