/*
 * Exposes the license manager's current license as a no-argument function.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.license.License

internal object LicenseProvider : () -> License? by FenriroLicenseManager::license
