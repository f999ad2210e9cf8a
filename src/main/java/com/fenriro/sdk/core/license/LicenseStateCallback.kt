package com.fenriro.sdk.core.license

/**
 * Receives the result of a licence check: true when the licence is valid.
 */
fun interface LicenseStateCallback {
    fun onLicenseStateReceived(isValid: Boolean)
}
