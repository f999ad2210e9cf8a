package com.fenriro.sdk.core.license

import android.os.Build

private const val KEY_SDK = "sdk"
private const val KEY_OS = "os"
private const val KEY_OS_VERSION = "os_version"
private const val KEY_DEVICE = "device"
private const val SDK_PHOTO_EDITOR = "photo_editor"
private const val OS_ANDROID = "android"

/**
 * Information about the SDK and the device sent with each photo editor analytics event.
 */
fun buildPhotoEditorSdkInfo(): Map<String, Any?> = mapOf(
    KEY_SDK to SDK_PHOTO_EDITOR,
    KEY_OS to OS_ANDROID,
    KEY_OS_VERSION to Build.VERSION.RELEASE,
    KEY_DEVICE to "${Build.MANUFACTURER} ${Build.MODEL}"
)
