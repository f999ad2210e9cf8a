/*
 * Wraps a caller-built Intent for launching a photo export and reads the exported URI from the
 * result extra "EXTRA_EXPORTED".
 */
package com.fenriro.sdk.pe

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract

/**
 * It is a [androidx.activity.result.contract.ActivityResultContract] implementation to get the exported photo
 */
internal class PhotoExportResultContract: ActivityResultContract<Intent, Uri?>() {
    /**
     * The caller must supply the Intent; a null input throws.
     */
    override fun createIntent(context: Context, input: Intent?): Intent =
        input ?: throw IllegalStateException("Can not create Intent for photo creation")

    /**
     * Any result code other than RESULT_OK yields null, as does an extra that is missing or not a
     * Uri.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Uri? = if (resultCode == Activity.RESULT_OK) {
        intent?.getParcelableExtra("EXTRA_EXPORTED") as? Uri
    } else {
        null
    }
}
