package com.fenriro.sdk.core.data

import android.net.Uri

/**
 * Checks that an audio track can be used.
 */
interface TrackDataValidator {
    /**
     * @param minDurationMs shortest accepted track
     */
    fun validateByUri(uri: Uri, minDurationMs: Long): TrackDataValidationResult
}
