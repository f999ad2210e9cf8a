/*
 * Builds the caption style catalogue once per instance. Each entry pairs a preview drawable with
 * TextRenderSettings whose colours are converted from packed 0xRRGGBB ints into float RGBA
 * channels. The group sets are derived from the keys of that map by id range, so an entry added to
 * mapOfStyles with an id in the right hundred also lands in its group.
 */
package com.fenriro.sdk.core.render.text

import com.fenriro.sdk.core.ui.R

/**
 * The text styles offered for captions, by id, and the ids of each group. Ids 1xx are basic
 * (one colour), 2xx multicolour (stripes), 3xx gradients.
 */
class TextStyles {

    val mapOfStyles: Map<Long, TextStyleInfo> = mapOf(
        101L to style(R.drawable.text_style_101, 0xFFFFFF),
        102L to style(R.drawable.text_style_102, 0x000000),
        103L to style(R.drawable.text_style_103, 0xFFD60A),
        104L to style(R.drawable.text_style_104, 0xFF3B30),
        105L to style(R.drawable.text_style_105, 0x34C759),
        107L to style(R.drawable.text_style_107, 0x0A84FF),
        108L to style(R.drawable.text_style_108, 0xBF5AF2),
        201L to style(R.drawable.text_style_201, 0xFF3B30, 0xFFD60A, 0x34C759),
        202L to style(R.drawable.text_style_202, 0x0A84FF, 0xFFFFFF),
        204L to style(R.drawable.text_style_204, 0xFF2D55, 0xFFFFFF, 0xFF2D55),
        205L to style(R.drawable.text_style_205, 0xFFD60A, 0x000000),
        206L to style(R.drawable.text_style_206, 0xBF5AF2, 0x64D2FF),
        207L to style(R.drawable.text_style_207, 0xFF9F0A, 0xFF3B30, 0xBF5AF2, 0x0A84FF),
        301L to gradient(R.drawable.text_style_301, 0xFFD60A, 0xFF3B30),
        302L to gradient(R.drawable.text_style_302, 0x64D2FF, 0x0A84FF),
        303L to gradient(R.drawable.text_style_303, 0xFF2D55, 0xBF5AF2),
        304L to gradient(R.drawable.text_style_304, 0xFFFFFF, 0x8E8E93),
        305L to gradient(R.drawable.text_style_305, 0x34C759, 0x64D2FF, 0x0A84FF)
    )

    /**
     * Must stay declared after mapOfStyles: property initializers run top to bottom, and idsFrom
     * reads mapOfStyles while this map is built.
     */
    val mapOfGroups: Map<TextStyleGroup, Set<Long>> = mapOf(
        TextStyleGroup.BASIC to idsFrom(100L),
        TextStyleGroup.MULTICOLOR to idsFrom(200L),
        TextStyleGroup.GRADIENT to idsFrom(300L)
    )

    /**
     * Keeps the keys in the half-open range from base up to base + 100; for base 200 that gives
     * 201, 202, 204, 205, 206 and 207.
     */
    private fun idsFrom(base: Long): Set<Long> = mapOfStyles.keys.filter { it in base until base + 100L }.toSet()

    private fun style(preview: Int, vararg rgb: Int) =
        TextStyleInfo(TextRenderSettings(rgb.map(::color)), preview)

    private fun gradient(preview: Int, vararg rgb: Int) =
        TextStyleInfo(TextRenderSettings(rgb.map(::color), isGradient = true), preview)

    /**
     * Each channel is one byte divided by 255, and alpha is always opaque; for 0x0A84FF red is
     * 10/255 ≈ 0.039, green 132/255 ≈ 0.518 and blue 255/255 = 1.
     */
    private fun color(rgb: Int) = TextRenderColor(
        (rgb shr 16 and 0xFF) / 255f,
        (rgb shr 8 and 0xFF) / 255f,
        (rgb and 0xFF) / 255f,
        1f
    )
}
