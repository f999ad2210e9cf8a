/*
 * Builds the drawable of an interaction card with a shadow, turns shaders, and switches a text
 * field between typing and display. The card and its shadow are two same-coloured-shape layers
 * offset by the elevation. startEdit and finishEdit are a pair: each undoes what the other sets.
 */
package com.fenriro.sdk.veui.ext

import android.graphics.Matrix
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

/** A rounded card of [colorRes] over its shadow of [shadowColorRes], [elevationRes] lower. */
fun View.createInteractionShadowDrawable(
    @ColorRes colorRes: Int,
    @DimenRes cornerRadiusRes: Int,
    @ColorRes shadowColorRes: Int,
    @DimenRes elevationRes: Int,
    gravity: Int
): Drawable {
    val radius = resources.getDimension(cornerRadiusRes)
    // Taken in whole pixels because setLayerInset takes ints; the corner radius stays a float.
    val elevation = resources.getDimensionPixelSize(elevationRes)
    fun card(@ColorRes color: Int) = GradientDrawable().apply {
        cornerRadius = radius
        setColor(ContextCompat.getColor(context, color))
    }
    // Layers draw in array order, so the shadow comes first and sits under the card.
    return LayerDrawable(arrayOf(card(shadowColorRes), card(colorRes))).apply {
        // With elevation 4 px on a 40 px tall bounds, the shadow covers 4–40 and the card 0–36, so
        // a 4 px strip of shadow shows below the card.
        setLayerInset(0, 0, elevation, 0, 0)
        setLayerInset(1, 0, 0, 0, elevation)
        setLayerGravity(0, gravity)
        setLayerGravity(1, gravity)
    }
}

/** The shader turned by [degrees] about its origin. */
fun <T : Shader> T.withRotation(degrees: Float): T = apply { setLocalMatrix(Matrix().apply { setRotate(degrees) }) }

/** The field takes typing. */
fun EditText.startEdit() {
    isFocusable = true
    isFocusableInTouchMode = true
    isCursorVisible = true
}

/** The field shows its text only. */
fun EditText.finishEdit() {
    clearFocus()
    isCursorVisible = false
    // Making the view unfocusable also turns off focus in touch mode, which is why startEdit sets
    // both flags again.
    isFocusable = false
}
