package com.fenriro.sdk.core.ext

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.google.android.material.tabs.TabLayout
import kotlin.math.roundToInt

private const val DEFAULT_COLUMNS_NUMBER = 3

val Context.inputMethodManager: InputMethodManager
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

@JvmName("obtainInputMethodManager")
fun Context.getInputMethodManager(): InputMethodManager = inputMethodManager

/**
 * Height of the system status bar in pixels, 0 when the system does not tell it.
 */
fun getSystemStatusBarHeight(): Int {
    val resources = Resources.getSystem()
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

/**
 * The integer of the theme attribute [attr], or 3 when the theme does not set it.
 */
fun Context.getColumnsNumber(@AttrRes attr: Int): Int {
    val value = TypedValue()
    return if (theme.resolveAttribute(attr, value, true) && value.type in TypedValue.TYPE_FIRST_INT..TypedValue.TYPE_LAST_INT) {
        value.data
    } else {
        DEFAULT_COLUMNS_NUMBER
    }
}

/**
 * Opens the system settings screen of this app.
 */
fun Context.startApplicationSettings() {
    startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
    )
}

/**
 * Calls [block] with the position of each newly selected tab.
 */
fun TabLayout.doOnTabSelected(block: (Int) -> Unit) {
    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) = block(tab.position)
        override fun onTabUnselected(tab: TabLayout.Tab) = Unit
        override fun onTabReselected(tab: TabLayout.Tab) = Unit
    })
}

fun TextView.setTextSizePx(sizePx: Int) {
    setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx.toFloat())
}

/**
 * Calls [listener] with the text once it has not changed for [delayMs]; each change restarts the
 * wait.
 */
fun TextView.setDelayedTextListener(delayMs: Long, listener: (String) -> Unit) {
    val handler = Handler(Looper.getMainLooper())
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) {
            val text = s?.toString().orEmpty()
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({ listener(text) }, delayMs)
        }
    })
}

/**
 * A rounded box of the colour [backgroundColorRes] behind the text, [padding] pixels around it.
 */
fun TextView.setTextBackgroundColor(@ColorRes backgroundColorRes: Int, padding: Float, radius: Float) {
    background = GradientDrawable().apply {
        setColor(ContextCompat.getColor(context, backgroundColorRes))
        cornerRadius = radius
    }
    val paddingPx = padding.roundToInt()
    setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
}

/**
 * Runs [block] only while the fragment's view exists and its lifecycle is at least [state].
 */
fun Fragment.whenStateAtLeast(state: Lifecycle.State, block: () -> Unit) {
    if (view != null && viewLifecycleOwner.lifecycle.currentState.isAtLeast(state)) {
        block()
    }
}
