package com.fenriro.sdk.core.domain

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.os.bundleOf
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackType

/**
 * Launches the caller's Intent as it is and returns the picked track, or null when cancelled or
 * when no track came back.
 */
class ProvideTrackContract : ActivityResultContract<Intent, TrackData?>() {

    companion object {
        const val EXTRA_TRACK_RESULT = "EXTRA_TRACK_RESULT"
        private const val EXTRA_TRACK_TYPE = "EXTRA_TRACK_TYPE"
        private const val EXTRA_TRACK = "EXTRA_TRACK"
        private const val EXTRA_MIN_TRACK_DURATION_MS = "EXTRA_MIN_TRACK_DURATION_MS"
        private const val EXTRA_VIDEO_DURATION_MS = "EXTRA_VIDEO_DURATION_MS"
        private const val EXTRA_REQUIRE_CUTTING = "EXTRA_REQUIRE_CUTTING"
        private const val EXTRA_FROM_POSITION_MS = "EXTRA_FROM_POSITION_MS"
        private const val EXTRA_EXTRAS = "EXTRA_EXTRAS"

        /**
         * @param track the track chosen before, if any
         * @param videoDurationMs length of the video the track is for
         * @param requireCutting the picked track has to be cut to the video
         * @param fromPositionMs position of the player when the track is asked for
         */
        fun createBundle(
            type: TrackType,
            track: TrackData?,
            minTrackDurationMs: Long,
            videoDurationMs: Long,
            requireCutting: Boolean,
            fromPositionMs: Long,
            extras: Bundle
        ): Bundle = bundleOf(
            EXTRA_TRACK_TYPE to type,
            EXTRA_TRACK to track,
            EXTRA_MIN_TRACK_DURATION_MS to minTrackDurationMs,
            EXTRA_VIDEO_DURATION_MS to videoDurationMs,
            EXTRA_REQUIRE_CUTTING to requireCutting,
            EXTRA_FROM_POSITION_MS to fromPositionMs,
            EXTRA_EXTRAS to extras
        )

        fun obtainParams(bundle: Bundle): Params = Params(
            type = bundle.getSerializable(EXTRA_TRACK_TYPE) as? TrackType ?: TrackType.TRACK,
            track = bundle.getParcelable(EXTRA_TRACK),
            minTrackDurationMs = bundle.getLong(EXTRA_MIN_TRACK_DURATION_MS),
            videoDurationMs = bundle.getLong(EXTRA_VIDEO_DURATION_MS),
            requireCutting = bundle.getBoolean(EXTRA_REQUIRE_CUTTING),
            fromPositionMs = bundle.getLong(EXTRA_FROM_POSITION_MS),
            extras = bundle.getBundle(EXTRA_EXTRAS) ?: Bundle()
        )
    }

    override fun createIntent(context: Context, input: Intent) = input

    override fun parseResult(resultCode: Int, intent: Intent?): TrackData? =
        if (resultCode == Activity.RESULT_OK && intent != null) {
            intent.getParcelableExtra(EXTRA_TRACK_RESULT)
        } else {
            null
        }

    data class Params(
        val type: TrackType,
        val track: TrackData?,
        val minTrackDurationMs: Long,
        val videoDurationMs: Long,
        val requireCutting: Boolean,
        val fromPositionMs: Long,
        val extras: Bundle
    )
}
