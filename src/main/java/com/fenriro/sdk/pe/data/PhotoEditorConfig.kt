/*
 * Holds the photo editor's export and sharing settings as an immutable Parcelable value created
 * through its Builder. The Builder's Context constructor fills the defaults: save to gallery on,
 * share screen off, share buttons on, plus an export directory.
 */
package com.fenriro.sdk.pe.data

import android.content.Context
import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PhotoEditorConfig private constructor(
    val saveToGallery: Boolean,
    val enableShareScreen: Boolean,
    val enableShareButtons: Boolean,
    val exportDir: Uri
) : Parcelable {
    /**
     * Because this constructor is private, every builder starts from the Context defaults. Each
     * setter returns the same builder so calls can be chained.
     */
    class Builder private constructor(
        private var saveToGallery: Boolean,
        private var enableShareScreen: Boolean,
        private var enableShareButtons: Boolean,
        private var exportDir: Uri
    ) {
        // Defaults to an "export" folder inside the app's external files dir, or Uri.EMPTY if unavailable
        constructor(context: Context) : this(
            true,
            false,
            true,
            context.getExternalFilesDir("")
                ?.let { Uri.fromFile(it)?.buildUpon()?.appendPath("export")?.build() } ?: Uri.EMPTY
        )

        fun saveToGallery(saveToGallery: Boolean) =
            apply { this.saveToGallery = saveToGallery }

        fun enableShareScreen(enableShareScreen: Boolean) =
            apply { this.enableShareScreen = enableShareScreen }

        fun enableShareButtons(enableShareButtons: Boolean) =
            apply { this.enableShareButtons = enableShareButtons }

        fun exportDir(uri: Uri) =
            apply { this.exportDir = uri }

        /**
         * Takes a snapshot of the current values, so the builder can be changed and built again
         * without altering earlier configs.
         */
        fun build() =
            PhotoEditorConfig(
                saveToGallery,
                enableShareScreen,
                enableShareButtons,
                exportDir
            )
    }
}
