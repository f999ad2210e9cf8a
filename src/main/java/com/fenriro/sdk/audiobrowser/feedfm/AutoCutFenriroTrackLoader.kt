/*
 * Resolves an AutoCut track id into display and playback details by searching the whole track list
 * that FeedFmContentProvider returns. Each lookup is gated on the license allowing FeedFM content.
 * getTrackInfo returns null when the license check fails, when the provider gives anything other
 * than Result.Data, or when no track id matches. It also returns null when an exception is thrown
 * before the result is built. The recommended soundtrack id is simply the URL that is passed in.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import android.os.SystemClock
import android.util.Log

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.core.data.autocut.AutoCutTrackInfo
import com.fenriro.sdk.core.data.autocut.AutoCutTrackLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.license.FenriroLicenseManager

class AutoCutFenriroTrackLoader(
    private val contentProvider: FeedFmContentProvider
) : AutoCutTrackLoader {

    /**
     * Expression body, so the license flag is read again on every call rather than cached.
     */
    override fun allowed(): Boolean =
        FenriroLicenseManager.license.supportsFeedFM

    override suspend fun getTrackInfo(trackId: String): AutoCutTrackInfo? {
        if (!allowed()) {
            Log.e(
                "AutoCut",
                "!!! THE LICENSE DOES NOT SUPPORT FENRIRO MUSIC FOR AI CLIPPING !!!"
            )
            return null
        } else {
            var trackInfo: AutoCutTrackInfo? = null
            val timeBeforeReq = SystemClock.elapsedRealtime()
            // This call sits outside the try, so an exception from the provider reaches the caller
            // instead of being logged.
            val tracks = contentProvider.provide()
            if (tracks is Result.Data) {
                try {
                    // Linear search that takes the first exact id match; with duplicate ids, later
                    // tracks are never returned.
                    val track = tracks.data.allTracks.find { it.id == trackId }
                    if (track == null) {
                        SdkLogger.debug("AutoCut", "Cannot find track by id = $trackId")
                        return null
                    } else {
                        trackInfo = AutoCutTrackInfo(
                            name = track.title,
                            artist = track.subtitle,
                            image = track.imageUrl,
                            track = track.sourceUrl,
                            duration = track.durationMs
                        );
                        val timeAfterReq = SystemClock.elapsedRealtime()
                        // Covers the provider call and the search. elapsedRealtime is monotonic,
                        // so the difference cannot go negative; for example, 1200 before and 1450
                        // after gives 250 ms.
                        val requestTime = timeAfterReq - timeBeforeReq
                        SdkLogger.debug(
                            "AutoCut",
                            "Loaded track info = $trackId, time = $requestTime, result = $tracks"
                        )
                    }
                } catch (e: Throwable) {
                    // If the failure happens before trackInfo is assigned, it stays null, so the
                    // caller sees the same null as for a missing track.
                    SdkLogger.warning("AutoCut", "Cannot get track info = $trackId", e)
                }
            }
            return trackInfo
        }
    }

    /**
     * trackId is ignored; the URL itself serves as the recommended id.
     */
    override fun provideRecommendedSoundTrackId(
        trackUrl: String,
        trackId: String
    ): String = trackUrl
}
