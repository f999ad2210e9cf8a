package com.fenriro.sdk.core.data

import android.content.Context
import androidx.annotation.StringRes
import com.fenriro.sdk.core.ui.R

/**
 * Result of checking an audio track before it is used.
 */
enum class TrackDataValidationResult(@StringRes private val descriptionRes: Int?) {
    ACCEPTABLE(null),
    BROKEN(R.string.track_validation_error_broken),
    MIN_DURATION(R.string.track_validation_error_min_duration),
    NETWORK_URI(R.string.track_validation_error_network_uri),
    NOT_SUPPORTED(R.string.track_validation_error_not_supported),
    PATH_ERROR(R.string.track_validation_error_path);

    /**
     * Text telling the user why the track cannot be used; null for ACCEPTABLE.
     */
    fun getDescription(context: Context): String? = descriptionRes?.let { context.getString(it) }
}
