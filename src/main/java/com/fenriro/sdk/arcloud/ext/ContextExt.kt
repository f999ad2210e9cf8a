/*
 * Resource helpers: two look up an id by name in the app's own package and return null instead of
 * 0 when nothing matches, and one turns an id into an android.resource URI.
 */
package com.fenriro.sdk.arcloud.ext

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.util.Log
import androidx.annotation.AnyRes

internal fun Context.getDrawableResourceByName(name: String): Int? = try {
    resources.getIdentifier(name, "drawable", packageName).takeIf { it != 0 }
} catch (e: Resources.NotFoundException) {
    Log.w("Context", "Cannot get drawable resource id by name = $name")
    null
}

internal fun Context.getStringResourceByName(name: String): Int? = try {
    resources.getIdentifier(name, "string", packageName).takeIf { it != 0 }
} catch (e: Resources.NotFoundException) {
    Log.w("Context", "Cannot get string resource id by name = $name")
    null
}

internal fun Context.getUriToResource(@AnyRes resId: Int): Uri =
    Uri.parse(
        "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${resources.getResourcePackageName(resId)}/${
            resources.getResourceTypeName(
                resId
            )
        }/${resources.getResourceEntryName(resId)}"
    )
