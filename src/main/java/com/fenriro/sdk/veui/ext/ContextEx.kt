/*
 * Context helpers for the window manager, a media-location permission check and boolean theme
 * attributes.
 */
package com.fenriro.sdk.veui.ext

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.TypedValue
import android.view.WindowManager
import androidx.core.content.ContextCompat

/**
 * The cast throws if the service lookup returns null.
 */
internal val Context.windowManager get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

/**
 * Return true on API 29+ when ACCESS_MEDIA_LOCATION permission is granted.
 */
internal val Context?.supportsScopedStorage: Boolean
    get() = Build.VERSION.SDK_INT >= 29
            && this != null
            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED

internal fun Context.getBooleanFromAttr(idRes: Int) : Boolean {
    val typedValue = TypedValue()
    theme.resolveAttribute(idRes, typedValue, true)
    // If the attribute cannot be resolved, data keeps its default 0, so the result is false.
    return typedValue.data != 0
}
