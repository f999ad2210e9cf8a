package com.fenriro.sdk.veui.data

import android.net.Uri

/**
 * The host of the cover screen: the chosen cover goes on to the export, cancel goes back, and the
 * gallery needs the host to ask for the media permissions.
 */
interface CoverActionCallback {
    fun onCoverNext(coverUri: Uri)
    fun onCoverCancel()
    fun onGalleryPermissionsRequest()
}
