/*
 * Supplies AutoCut with track metadata from the Soundstripe API, gated by the license.
 * getTrackInfo checks allowed() first, then fetches the track by id. It builds an AutoCutTrackInfo
 * from the response title and from the first included artist and audio-file entries. A refused
 * license and a failed request both end in null, so callers cannot tell them apart by the return
 * value.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import android.os.SystemClock
import android.util.Log
import com.fenriro.sdk.core.data.autocut.AutoCutTrackInfo
import com.fenriro.sdk.core.data.autocut.AutoCutTrackLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.license.FenriroLicenseManager

internal class AutoCutSoundstripeTrackLoader(
    private val soundstripeApi: SoundstripeApiService
) : AutoCutTrackLoader {

    override fun allowed(): Boolean = FenriroLicenseManager.license.supportsSoundstripe

    /**
     * The returned id is derived from trackUrl alone through extractIdFromUrl.
     */
    override fun provideRecommendedSoundTrackId(trackUrl: String, trackId: String): String =
        extractIdFromUrl(trackUrl)

    override suspend fun getTrackInfo(trackId: String): AutoCutTrackInfo? {
        if (!allowed()) {
            Log.e("AutoCut", "!!! THE LICENSE DOES NOT SUPPORT SOUNDSTRIPE FOR AI CLIPPING !!!")
            return null
        }
        return try {
            val startTime = SystemClock.elapsedRealtime()
            SdkLogger.debug("AutoCut", "Loading track info = $trackId")
            val response = soundstripeApi.api.getTrackById(trackId)
            // included mixes resources of several types, and only the first of each type is used;
            // if either is absent, its fields become null.
            val artist = response.included.firstOrNull { it.type == "artists" }
            val audioFile = response.included.firstOrNull { it.type == "audio_files" }
            val result = AutoCutTrackInfo(
                name = response.data.attributes.title,
                artist = artist?.attributes?.name,
                image = artist?.attributes?.image,
                track = audioFile?.attributes?.versions?.mp3,
                duration = ((audioFile?.attributes?.duration ?: 0.0) * 1000).toLong()
            )
            SdkLogger.debug(
                "AutoCut",
                "Loaded track info = $trackId, time = ${SystemClock.elapsedRealtime() - startTime}, result = $result"
            )
            result
        } catch (tr: Throwable) {
            SdkLogger.warning("AutoCut", "Cannot get track info = $trackId", tr)
            null
        }
    }
}
