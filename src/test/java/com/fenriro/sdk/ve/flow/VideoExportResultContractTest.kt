/*
 * Checks VideoExportResultContract from both ends: parseResult turns a result code and an optional
 * intent into an ExportResult or null, and createIntent passes the caller's intent through
 * unchanged. Koin is stopped after each test.
 */
package com.fenriro.sdk.ve.flow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportedVideo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The caller's side of the flow's result: what the contract reads from the result
 * that VideoCreationActivity sets, and what it makes of a cancelled or empty answer.
 */
@RunWith(RobolectricTestRunner::class)
class VideoExportResultContractTest {

    private val contract = VideoExportResultContract()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun readsSuccessOnlyFromAnOkResultThatCarriesIt() {
        val success = ExportResult.Success(
            listOf(ExportedVideo(Uri.parse("file:///movies/export.mp4"), 720, 1280, 4_000L)),
            Uri.parse("file:///movies/preview.png"),
            Bundle()
        )
        // The success object travels under the extra key EXTRA_EXPORTED_SUCCESS, which is the key
        // the contract is expected to read.
        val data = Intent().putExtra("EXTRA_EXPORTED_SUCCESS", success)

        assertEquals(success, contract.parseResult(Activity.RESULT_OK, data))
        assertNull(contract.parseResult(Activity.RESULT_OK, Intent()))
        assertNull(contract.parseResult(Activity.RESULT_OK, null))
        // A cancelled result gives the shared Inactive object even when its intent holds a
        // success, so the result code is decided before the extras.
        assertSame(ExportResult.Inactive, contract.parseResult(Activity.RESULT_CANCELED, data))
    }

    @Test
    fun launchesTheGivenIntentAndRefusesNone() {
        val context = RuntimeEnvironment.getApplication()
        val start = Intent("start")
        assertSame(start, contract.createIntent(context, start))
        // A null input must fail with IllegalStateException; reaching the next line means it was
        // accepted.
        try {
            contract.createIntent(context, null)
            throw AssertionError("a null intent was accepted")
        } catch (expected: IllegalStateException) {
        }
    }
}
