/*
 * Runs a block only when the device API level is strictly above minVersion, so 28 means 29 and up.
 */
package com.fenriro.sdk.core.ext

import android.os.Build

inline fun doIfVersionGreaterThan(minVersion: Int, block: () -> Unit) {
    if (Build.VERSION.SDK_INT > minVersion) {
        block()
    }
}
