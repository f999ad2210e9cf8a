package com.fenriro.sdk.core.ext

import android.content.Context
import com.fenriro.sdk.core.data.TrackDataValidationResult

/**
 * Text telling the user why the track cannot be used; null for ACCEPTABLE. Callers import it from
 * here; the enum's member of the same name does the work.
 */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun TrackDataValidationResult.getDescription(context: Context): String? = getDescription(context)
