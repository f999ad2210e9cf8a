package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.ext.startApplicationSettings

/**
 * Opens the application settings screen from the activity it holds.
 */
private class GalleryPermissionSettingsAction(private val activity: VideoCreationActivity): () -> Unit {
    override fun invoke() {
        activity.startApplicationSettings()
    }
}
