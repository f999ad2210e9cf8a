package com.fenriro.sdk.core.ui.ext

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import androidx.annotation.StyleRes
import androidx.appcompat.widget.TooltipCompat
import androidx.core.view.doOnAttach
import androidx.core.view.marginBottom
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import androidx.core.view.updateLayoutParams
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout

private const val CLICK_INTERVAL_MS = 500L
private const val VISIBILITY_ANIMATION_DURATION_MS = 200L

/**
 * Sets a click listener that fires at most once per interval of 500 ms; taps that come sooner,
 * such as a double tap, are dropped.
 */
fun View.setOneFirePerIntervalClickListener(action: (View) -> Unit) {
    var lastClickTimeMs = -CLICK_INTERVAL_MS
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTimeMs >= CLICK_INTERVAL_MS) {
            lastClickTimeMs = now
            action(view)
        }
    }
}

/**
 * Fades the view in, or fades it out and then makes it GONE.
 */
fun View.setVisibleOrGoneWithAlpha(isVisible: Boolean) {
    fadeTo(isVisible, View.GONE)
}

/**
 * Fades the view in, or fades it out and then makes it INVISIBLE, so it keeps its space.
 */
fun View.setVisibleOrInvisibleWithAlpha(isVisible: Boolean) {
    fadeTo(isVisible, View.INVISIBLE)
}

private fun View.fadeTo(isVisible: Boolean, hiddenVisibility: Int) {
    animate().cancel()
    if (isVisible) {
        if (visibility != View.VISIBLE) {
            alpha = 0F
            visibility = View.VISIBLE
        }
        animate().alpha(1F).setDuration(VISIBILITY_ANIMATION_DURATION_MS).start()
    } else if (visibility == View.VISIBLE) {
        animate().alpha(0F)
            .setDuration(VISIBILITY_ANIMATION_DURATION_MS)
            .withEndAction { visibility = hiddenVisibility }
            .start()
    }
}

fun View.hide() {
    visibility = View.GONE
}

/**
 * Changes the given margins and keeps the others.
 */
fun View.updateMargin(
    @Px left: Int = marginLeft,
    @Px top: Int = marginTop,
    @Px right: Int = marginRight,
    @Px bottom: Int = marginBottom
) {
    updateLayoutParams<ViewGroup.MarginLayoutParams> {
        setMargins(left, top, right, bottom)
    }
}

val View.isRTL: Boolean
    get() = layoutDirection == View.LAYOUT_DIRECTION_RTL

/**
 * Runs [block] with the window insets whenever they are dispatched to this view, and asks for
 * them once the view is attached.
 */
fun View.doOnApplyWindowInsets(block: (WindowInsets) -> Unit) {
    setOnApplyWindowInsetsListener { _, insets ->
        block(insets)
        insets
    }
    if (isAttachedToWindow) {
        requestApplyInsets()
    } else {
        doOnAttach { it.requestApplyInsets() }
    }
}

/**
 * Sets the margins to the system window insets, so the view stays clear of the system bars.
 */
@Suppress("DEPRECATION")
fun View.addSystemWindowMargins(insets: WindowInsets) {
    updateMargin(
        left = insets.systemWindowInsetLeft,
        top = insets.systemWindowInsetTop,
        right = insets.systemWindowInsetRight,
        bottom = insets.systemWindowInsetBottom
    )
}

/**
 * Shows [drawableRes] before the text, [padding] px away from it.
 */
fun TextView.addLeftDrawable(@DrawableRes drawableRes: Int, @Px padding: Int = 0) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawableRes, 0, 0, 0)
    compoundDrawablePadding = padding
}

fun TextView.withTextAppearance(@StyleRes textAppearance: Int) {
    TextViewCompat.setTextAppearance(this, textAppearance)
}

fun RecyclerView.removeDecorations() {
    while (itemDecorationCount > 0) {
        removeItemDecorationAt(0)
    }
}

/**
 * Removes the tooltips that tabs show on a long press.
 */
fun TabLayout.disableTooltips() {
    for (i in 0 until tabCount) {
        getTabAt(i)?.view?.let { TooltipCompat.setTooltipText(it, null) }
    }
}
