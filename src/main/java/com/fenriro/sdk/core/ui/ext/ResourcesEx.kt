package com.fenriro.sdk.core.ui.ext

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.WindowCompat

val Context.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(this)

@JvmName("layoutInflaterOf")
fun Context.getLayoutInflater(): LayoutInflater = layoutInflater

/**
 * The resource a theme attribute points to, or 0 when the theme does not set it.
 */
fun Context.getResIdFromAttr(@AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attr, typedValue, true)
    return typedValue.resourceId
}

/**
 * Reads the dimension [attr] in px from the style that the theme attribute [styleAttr] points to,
 * or [defaultValue] when that style does not set it.
 */
fun Context.getDimensionFromOuterStyle(
    @AttrRes styleAttr: Int,
    @AttrRes attr: Int,
    defaultValue: Int
): Int {
    val typedArray = obtainStyledAttributes(getResIdFromAttr(styleAttr), intArrayOf(attr))
    return try {
        typedArray.getDimensionPixelSize(0, defaultValue)
    } finally {
        typedArray.recycle()
    }
}

/**
 * Reads the integer or enum [attr] from the style that the theme attribute [styleAttr] points to,
 * or [defaultValue] when that style does not set it.
 */
fun Context.getIntFromOuterStyle(
    @AttrRes styleAttr: Int,
    @AttrRes attr: Int,
    defaultValue: Int
): Int {
    val typedArray = obtainStyledAttributes(getResIdFromAttr(styleAttr), intArrayOf(attr))
    return try {
        typedArray.getInt(0, defaultValue)
    } finally {
        typedArray.recycle()
    }
}

/**
 * A fresh, mutable copy of the vector drawable [id], or null when [id] is not a vector.
 */
fun getVectorDrawable(context: Context, @DrawableRes id: Int): VectorDrawable? =
    AppCompatResources.getDrawable(context, id)?.mutate() as? VectorDrawable

@JvmName("vectorDrawableOf")
fun Context.getVectorDrawable(@DrawableRes id: Int): VectorDrawable? = getVectorDrawable(this, id)

/**
 * Tints the whole drawable with [color].
 */
fun applyColor(drawable: Drawable, @ColorInt color: Int) {
    DrawableCompat.setTint(drawable, color)
}

@JvmName("applyColorTo")
fun Drawable.applyColor(@ColorInt color: Int) = applyColor(this, color)

/**
 * The height of the system navigation bar in px, 0 when the system names none.
 */
fun Context.navigationBarHeightPx(): Int {
    val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (id != 0) resources.getDimensionPixelSize(id) else 0
}

/**
 * Lets the content draw behind transparent status and navigation bars; screens keep their
 * controls clear of the bars through the window insets.
 */
fun Activity.makeSystemWindowsTransparent() {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
}
