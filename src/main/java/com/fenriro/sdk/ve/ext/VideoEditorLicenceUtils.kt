package com.fenriro.sdk.ve.ext

import com.fenriro.sdk.core.license.FenriroLicenseManager

object VideoEditorLicenceUtils {

    /**
     * Whether the licence allows the video editor; null while no licence token has been given, so
     * the licence check that follows decides.
     */
    @JvmStatic
    fun getSupportsVeSdk(): Boolean? =
        if (FenriroLicenseManager.token.isEmpty()) null else FenriroLicenseManager.license.supportsVeSdk
}
