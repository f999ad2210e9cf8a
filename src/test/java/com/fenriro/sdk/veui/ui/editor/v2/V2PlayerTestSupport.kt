package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.setEglNoHandles

/** Gives the licence manager [license] (tests only) and sets the EGL_NO_* constants ([setEglNoHandles]). */
internal fun giveLicenseAndEgl(license: License) {
    FenriroLicenseManager::class.java.getDeclaredField("license").apply { isAccessible = true }
        .set(FenriroLicenseManager, license)
    setEglNoHandles()
}
