/*
 * Gates access to the photo editor on the license: an instance is returned only when the license
 * manager accepts the token, and release and license-state queries go to that same manager.
 */
package com.fenriro.sdk.pe

import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.license.LicenseStateCallback

class FenriroPhotoEditor private constructor() {

    fun getLicenseState(callback: LicenseStateCallback) {
        FenriroLicenseManager.getLicenseState(callback)
    }

    companion object {
        internal const val LOG_TAG_PLAYER = "FenriroPhotoPlayer"

        fun initialize(token: String): FenriroPhotoEditor? {
            // A rejected token yields null, so callers cannot get an editor without a valid
            // license.
            return if (FenriroLicenseManager.initialize(token)) {
                FenriroPhotoEditor()
            } else {
                null
            }
        }

        fun release() {
            FenriroLicenseManager.release()
        }
    }
}
