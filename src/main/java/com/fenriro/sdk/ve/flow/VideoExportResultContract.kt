/*
 * Adapts video creation to the Activity Result API: the caller supplies the launch Intent, and the
 * returned code and extras become an ExportResult.
 */
package com.fenriro.sdk.ve.flow

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.fenriro.sdk.export.data.ExportResult

class VideoExportResultContract : ActivityResultContract<Intent?, ExportResult?>() {

    override fun createIntent(context: Context, input: Intent?): Intent {
        // A null input fails here instead of launching anything.
        return input ?: throw IllegalStateException("Can not create Intent for video creation")
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ExportResult? {
        return when (resultCode) {
            Activity.RESULT_OK -> {
                // This is null when the intent or the Success extra is missing; any other result
                // code becomes Inactive instead.
                intent?.getParcelableExtra<ExportResult.Success>("EXTRA_EXPORTED_SUCCESS")
            }
            else -> ExportResult.Inactive
        }
    }

}
