package com.fenriro.sdk.core.ui

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.data.TrackData

/**
 * A music provider without a music browser: a request returns [track] directly.
 */
open class SimpleMusicTrackProvider(
    private val track: TrackData? = null
) : ContentFeatureProvider<TrackData, Fragment> {

    override fun isEnabled(): Boolean = true

    override fun requestContent(
        context: Context,
        bundle: Bundle
    ): ContentFeatureProvider.Result<TrackData> = ContentFeatureProvider.Result.Content(track)
}
