/*
 * Object effects are timeline effects that also have a position on the video, held in
 * coordinatesParams. Every subclass uses its uuid as its stable uuid and is always attached to the
 * timeline. A blur effect keeps a mask bitmap that must be redrawn from its coordinates and shape
 * after they change. Text effects are also tested for being captions, and any object effect's
 * coordinates can be turned into the engine's RectParams.
 */
package com.fenriro.sdk.veui.domain.effects

import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.ext.drawBlurMask
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams

/**
 * An effect placed over the video at coordinates: a text, a sticker (GIF), a blurred region or an
 * interaction.
 */
sealed class ObjectEffect : TimedEffect {
    /**
     * Read both by createRectParams and by BlurEffect.updateMaskBitmap, so a blur mask only
     * follows a change here once updateMaskBitmap is called.
     */
    abstract val coordinatesParams: ObjectEffectCoordinatesParams
    /**
     * Text, sticker and interaction effects default this to the clock at construction, while a
     * blur effect must be given it; copy keeps the old value unless it is passed.
     */
    abstract val creationTimestampMs: Long

    /**
     * Equal to uuid, so a copy that keeps uuid keeps the stable uuid too.
     */
    override val stableUuid: ParcelUuid
        get() = uuid

    override val attachToTimeline: Boolean
        get() = true

    data class TextEffect(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val creationTimestampMs: Long = System.currentTimeMillis(),
        val appearanceParams: TextOnVideoAppearanceParams,
        val bitmap: Bitmap,
        val isSelected: Boolean = false,
    ) : ObjectEffect()

    data class StickerEffect(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val creationTimestampMs: Long = System.currentTimeMillis(),
        val uri: Uri,
        val isHiRes: Boolean,
        val title: String,
        val hiResUrl: String,
    ) : ObjectEffect()

    data class BlurEffect(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val creationTimestampMs: Long,
        val isSelected: Boolean,
        val title: String,
        val titleIndex: Int,
        val type: ShapeType,
        val maskBitmap: Bitmap,
        val squareSize: Int,
    ) : ObjectEffect() {

        /** Draws the mask anew at the current coordinates. */
        fun updateMaskBitmap() = maskBitmap.drawBlurMask(coordinatesParams, type)

        /**
         * Shapes are stored as plain strings; toString and fromValue convert between the two
         * forms.
         */
        sealed class ShapeType(private val value: String) {
            object Circle : ShapeType("circle")
            object Square : ShapeType("square")

            override fun toString() = value

            companion object {
                /**
                 * Matches the stored string exactly: "circle" gives Circle, while "Circle" or
                 * "triangle" gives null.
                 */
                fun fromValue(value: String): ShapeType? = listOf(Circle, Square).firstOrNull { it.value == value }
            }
        }
    }

    /**
     * Both bitmap and params may be null, so readers must handle an interaction that has no
     * picture or no content yet.
     */
    data class InteractionEffect(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val creationTimestampMs: Long = System.currentTimeMillis(),
        val bitmap: Bitmap?,
        val params: InteractionParams? = null,
    ) : ObjectEffect()
}

/** Whether this is a text made from captions. */
fun TimedEffect.isCaptionEffect(): Boolean =
    this is ObjectEffect.TextEffect && appearanceParams.isCaptionEffect

/** The engine's rectangle for these coordinates. */
fun ObjectEffect.createRectParams(): RectParams = with(coordinatesParams) {
    // A new RectParams and a new Matrix are made on every call.
    RectParams().apply { setCoordinates(x, y, width, height, scale, rotation, Matrix()) }
}
