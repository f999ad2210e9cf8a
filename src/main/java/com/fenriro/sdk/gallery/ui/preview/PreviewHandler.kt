package com.fenriro.sdk.gallery.ui.preview

/**
 * Shared by the gallery screens: whether a preview is opening or open, during which taps on the
 * gallery are ignored.
 */
class PreviewHandler {

    @Volatile
    var isPreviewInProgress: Boolean = false
        private set

    fun startPreview() {
        isPreviewInProgress = true
    }

    fun finishPreview() {
        isPreviewInProgress = false
    }
}
