/*
 * Starts the photo editor with the build's licence token and no native licence layer, and checks
 * that the token is refused. initialize returns null and the licence stays EMPTY with the photo
 * editor off. The state callback answers false once, right during the call, and release leaves the
 * stored token empty.
 */
package com.fenriro.sdk.pe

import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.license.License
import com.garnotia.BuildConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The licence state of the photo editor, with no native licence layer and the placeholder token. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FenriroPhotoEditorTest {

    @Test
    fun placeholderTokenIsRefusedAndEveryFeatureStaysOff() {
        assertNull(FenriroPhotoEditor.initialize(BuildConfig.FENRIRO_LICENSE_TOKEN))
        assertEquals(License.EMPTY, FenriroLicenseManager.license)

        val states = mutableListOf<Boolean>()
        FenriroLicenseManager.getLicenseState { states += it }
        assertEquals(listOf(false), states)
        assertFalse(FenriroLicenseManager.license.supportsPhotoEditor)

        FenriroPhotoEditor.release()
        assertEquals("", FenriroLicenseManager.token)
    }
}
