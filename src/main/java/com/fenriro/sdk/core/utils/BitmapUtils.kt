package com.fenriro.sdk.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.VectorDrawable
import android.text.TextPaint
import android.view.Gravity
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.ext.applyColor
import com.fenriro.sdk.core.ui.ext.getVectorDrawable
import kotlin.math.max

const val MAXIMUM_TEXT_SIZE = 256f

const val TEXT_BITMAP_SCALE_FACTOR = 4f

/**
 * Generates a bitmap with text built from list of strings.
 * - [context] - Application or Activity context
 * - [text] - List of lines to be added to resulting bitmap
 * - [link] - Link to be shown instead of [text], centered and prefixed with a link icon
 * - [textPaint] - Text style
 * - [backgroundPaint] - Background for text
 * - [isTextFillBackground] - [true] - text background is drawn with [backgroundPaint]
 * - [gravity] - text alignment (see [Gravity] for more detail)
 * - [padding] - text padding
 * - [radius] - text box round corner radius
 */
fun Context.multipleTextAsBitmap(
    text: List<String>,
    link: String?,
    textPaint: TextPaint,
    backgroundPaint: Paint,
    isTextFillBackground: Boolean,
    gravity: Int,
    padding: Float,
    radius: Float
): Bitmap = (link?.let { listOf(it) } ?: text).let {
    // With a link, the icon takes one line height, giving a square icon as tall as the text.
    val iconSpace = if (link != null) (textPaint.descent() - textPaint.ascent()).toInt() else 0
    val (cWidth, cHeight, linesWidthList) = calculateBitmapSize(textPaint, padding, iconSpace, it)
    // toInt truncates. The 0.5 added in calculateBitmapSize makes that round to nearest, for
    // example 100.6 + 0.5 gives 101.
    val result: Bitmap = Bitmap.createBitmap(cWidth.toInt(), cHeight.toInt(), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)
    val gravityValue = if (link != null) Gravity.CENTER else gravity

    if (isTextFillBackground)
        drawBackground(
            canvas,
            backgroundPaint,
            it,
            linesWidthList,
            textPaint.descent() - textPaint.ascent(),
            cWidth,
            iconSpace.toFloat(),
            gravityValue,
            padding,
            radius
        )

    val drawableStart: VectorDrawable? = if (link != null) getVectorDrawable(this, R.drawable.ic_link_small) else null
    val contentWidth = max(iconSpace - 2 * padding.toInt(), 1)

    drawText(
        canvas,
        textPaint,
        contentWidth,
        cWidth,
        it,
        gravityValue,
        padding,
        drawableStart
    )
    result
}

/**
 * Function to draw a background for text on canvas
 */
private fun drawBackground(
    canvas: Canvas,
    paint: Paint,
    textLines: List<String>,
    linesWidthList: List<Float>,
    cHeight: Float,
    cWidth: Float,
    iconWidth: Float,
    gravity: Int,
    padding: Float,
    radius: Float
) {
    val rect = RectF()
    val calculateX: (Float) -> Float = { width ->
        when (gravity) {
            Gravity.CENTER -> (cWidth - width - 2 * padding - iconWidth) / 2
            Gravity.END -> cWidth - 2 * padding - width
            else -> 0F
        }
    }
    // zip stops at the shorter list. Empty lines get no box but still take their row.
    linesWidthList.zip(textLines).forEachIndexed { index, pair ->
        if (pair.second.isNotEmpty()) {
            val x = calculateX(pair.first)
            // Rows are spaced by the bare line height, so with height 30, row 2 spans 60 to 90.
            rect.set(x, index * cHeight, x + pair.first + 2 * padding + iconWidth, (index + 1) * cHeight)
            canvas.drawPath(createBackgroundPath(rect, radius), paint)
        }
    }
}

/**
 * Function to create a background Path for text on canvas
 */
private fun createBackgroundPath(rect: RectF, radius: Float): Path {
    // A rounded rectangle with quadratic corners. A radius above half a side makes the edges
    // cross.
    val path = Path()
    path.apply {
        moveTo(rect.left + radius, rect.top)
        quadTo(rect.left, rect.top, rect.left, rect.top + radius)
        lineTo(rect.left, rect.bottom - radius)
        quadTo(rect.left, rect.bottom, rect.left + radius, rect.bottom)
        lineTo(rect.right - radius, rect.bottom)
        quadTo(rect.right, rect.bottom, rect.right, rect.bottom - radius)
        lineTo(rect.right, rect.top + radius)
        quadTo(rect.right, rect.top, rect.right - radius, rect.top)
        close()
    }
    return path
}

/**
 * Function to draw [text] lines on canvas, shifted to leave room for [drawableStart]
 */
private fun drawText(
    canvas: Canvas,
    paint: Paint,
    iconSize: Int,
    cWidth: Float,
    text: List<String>,
    gravity: Int,
    padding: Float,
    drawableStart: VectorDrawable?
) {
    val calculateX: (String) -> Float = { textItem ->
        when (gravity) {
            Gravity.CENTER -> (cWidth - paint.measureText(textItem)) / 2
            Gravity.END -> cWidth - paint.measureText(textItem) - padding
            else -> padding
        }
    }

    // Baseline of the first line; -ascent puts the glyph tops at y = 0.
    var y = -paint.ascent()
    var x = 0

    drawableStart?.let {
        //paint drawable icon color for text color
        applyColor(it, paint.color)
        val bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
        val offset = padding.toInt()
        x = iconSize + offset
        it.setBounds(offset, offset, offset + iconSize, x)
        it.draw(canvas)
        canvas.drawBitmap(bitmap, 0f, y, Paint(Paint.FILTER_BITMAP_FLAG))

    }
    text.forEach { textItem ->
        canvas.drawText(textItem, calculateX(textItem) + x / 2, y, paint)
        y += paint.descent() - paint.ascent()
    }
}

fun calculateBitmapSize(
    textPaint: TextPaint,
    padding: Float,
    iconSpace: Int,
    targetTextLines: List<String>
): Triple<Float, Float, List<Float>> {
    val linesWidthList = targetTextLines.map { textPaint.measureText(it) }
    // first() throws NoSuchElementException on an empty list, so empty text with no link fails
    // here.
    val textContentWidth = linesWidthList.fold(linesWidthList.first()) { currentMax, width ->
        max(currentMax, width)
    }

    // Each line counts descent - ascent + 0.5. Padding 8, line height 30 and 3 lines give 16 +
    // 91.5 = 107.5.
    val cHeight = padding * 2 + (textPaint.descent() - textPaint.ascent() + 0.5f) * targetTextLines.size
    val cWidth = padding * 2 + textContentWidth + 0.5f + iconSpace
    return Triple(cWidth, cHeight, linesWidthList)
}
