/*
 * Turns recorded video ranges into AutoCut themes with audio track details, and reports audio
 * track download progress, both as flows. Loading converts each video into a source timed in
 * seconds, prepares a zip archive, asks the theme provider for one JSON string per theme, and
 * parses each string into a partial theme. It then fetches track info for all themes concurrently
 * and merges it in. The full result is kept in savedAutoCutThemes, and only the visible subset is
 * emitted as Success, or Error if nothing is left or anything throws.
 */
package com.fenriro.sdk.ve.data.autocut

import android.content.Context
import android.os.SystemClock
import android.util.Log

import com.fenriro.sdk.core.effects.AutoCutRequest
import com.fenriro.sdk.core.effects.AutoCutVideoSource
import com.fenriro.sdk.core.effects.ThemeParams
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getFilePath
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.ve.domain.VideoRecordRange

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import org.json.JSONObject

internal class AutoCutThemesRepository(
    private val themeProvider: ThemeProvider,
    private val themesJsonParser: AutoCutThemesJsonParser,
    private val dataSource: AutoCutDataSource,
) {

    /**
     * Holds every theme that got track info in the latest load, before the visible-count cut; each
     * load overwrites it from the IO dispatcher.
     */
    var savedAutoCutThemes: List<AutoCutTheme> = emptyList()

    fun loadAutoCutThemes(
        coroutineScope: CoroutineScope,
        context: Context,
        videos: List<VideoRecordRange>,
        autoCutProcessDisposable: AutoCutProcessDisposable,
    ): Flow<AutoCutLoadingState> {
        // The callback is read from the disposable once, here, and handed to the theme provider so
        // that it can stop early; flowOn moves the archive download and parsing onto IO.
        return loadThemesFlow(
            coroutineScope = coroutineScope,
            context = context,
            videos = videos,
            shouldContinueProcessing = autoCutProcessDisposable.provideCallback()
        ).flowOn(Dispatchers.IO)
    }

    fun extractRecommendedSoundTrackId(track: AutoCutTrack) =
        dataSource.extractRecommendedSoundTrackId(track)

    private fun loadThemesFlow(
        coroutineScope: CoroutineScope,
        context: Context,
        videos: List<VideoRecordRange>,
        shouldContinueProcessing: () -> Boolean,
    ): Flow<AutoCutLoadingState> {
        return flow {
            SdkLogger.debug(TAG, "Start loading themes")

            // Videos whose URI cannot resolve to a file path are dropped, so sources may be
            // shorter than videos, while the parser still receives the full list; playFromMs 1500
            // and a 3000 ms duration become 1.5 and 3.0 seconds.
            val sources = videos.mapNotNull {
                val filePath = it.sourceUri.getFilePath(context)
                if (filePath == null) {
                    Log.w(TAG, "Cannot retrieve file path from = ${it.sourceUri}")
                    null
                } else {
                    AutoCutVideoSource(
                        filePath,
                        it.playFromMs.toFloat() / 1000,
                        it.providePlaybackDurationMs().toFloat() / 1000,
                    )
                }
            }
            // This runs before getSegmentsPath and getTemplatesPath are passed to the provider.
            dataSource.downloadZipArchive() // Prepare a zip archive
            SdkLogger.debug(TAG, "Zip archive prepared")

            val request = AutoCutRequest(AUTO_CUT_ANALYZE_FRAME_POSITION_IN_SECOND, AUTO_CUT_NUM_MAX_THEMES)
            val params =
                ThemeParams(sources, dataSource.getSegmentsPath(), dataSource.getTemplatesPath())
            // A null result or empty strings leave an empty list, which ends in the Error emission
            // below.
            val separatedJson = themeProvider.provide(request, params, shouldContinueProcessing)
                ?.filterNot { it.isEmpty() } ?: emptyList()

            val videoEffects = VideoEffectsHelper.takeAllFxEffectsAutoCut(context)
            val videoTransitions = VideoEffectsHelper.takeAllTransitionEffectsAutoCut(context)

            // Malformed JSON makes the JSONObject constructor throw, and the catch operator turns
            // that into an Error state.
            val incompleteAutoCutThemes = separatedJson.mapIndexed { index, json ->
                themesJsonParser.parse(
                    JSONObject(json),
                    index,
                    videos,
                    videoEffects,
                    videoTransitions
                )
            }

            // Async loading track info
            val offloadStart = SystemClock.elapsedRealtime()
            // All requests start before any await, so they run concurrently, and they run in the
            // supplied scope rather than the flow's own.
            val deferredAutoCutTracksInfo = incompleteAutoCutThemes.map { theme ->
                coroutineScope.async(context = Dispatchers.IO) {
                    dataSource.getTrackInfo(theme.trackId)
                }
            }

            // Results are awaited in order, so each index matches incompleteAutoCutThemes; a null
            // result drops that theme, so three themes with index 1 missing yield two.
            val allTracksInfo = deferredAutoCutTracksInfo.mapIndexedNotNull { index, deferred ->

                deferred.await()?.run {
                    val incompleteTheme = incompleteAutoCutThemes[index]
                    // Only the theme at original index 0 prepares its track, so if its info is
                    // null no track is prepared.
                    if (index == 0) {
                        track?.let {
                            // Prepare the first music track right away
                            dataSource.prepareFirstTrack(coroutineScope, it)
                        }
                    }
                    // Missing name, artist, track or image become empty strings, and duration
                    // comes from the fetched info.
                    AutoCutTheme(
                        incompleteTheme.trackId,
                        incompleteTheme.trackStart,
                        incompleteTheme.trackEnd,
                        duration,
                        name ?: "",
                        artist ?: "",
                        track ?: "",
                        image ?: "",
                        incompleteTheme.videos,
                        incompleteTheme.effects
                    )
                } ?: kotlin.run {
                    SdkLogger.warning(TAG, "Unknown track info with index = $index")
                    null
                }
            }

            val offloadWorkTime = SystemClock.elapsedRealtime() - offloadStart
            SdkLogger.debug(TAG, "Tracks info loaded = $offloadWorkTime ms")

            savedAutoCutThemes = allTracksInfo

            // The list is cut to the visible count only after the full list is saved above.
            val autoCuThemes = allTracksInfo.take(AUTO_CUT_NUM_VISIBLE_THEMES)
            if (autoCuThemes.isEmpty()) {
                emit(AutoCutLoadingState.Error("No available AutoCut themes!"))
            } else {
                emit(AutoCutLoadingState.Success(autoCuThemes))
            }
        }.catch { t ->
            emit(AutoCutLoadingState.Error(t.message))
        }
    }

    /**
     * Combine emits whenever either side emits; while the real state is Progress, the timer's
     * value is shown instead, and any other state passes through; distinctUntilChanged drops
     * immediate repeats.
     */
    fun downloadAudioTrack(trackId: String, url: String): Flow<DownloadState> {
        return downloadingProgressFlow(trackId).combine(
            dataSource.downloadAudioTrack(trackId, url)
        ) { progress, state ->
            if (state is DownloadState.Progress) {
                progress
            } else {
                state
            }
        }.distinctUntilChanged()
    }

    /**
     * Emits 101 steps from 0 to 100 with a delay after each one, about 5 seconds in all,
     * regardless of actual download progress.
     */
    private fun downloadingProgressFlow(trackId: String): Flow<DownloadState.Progress> = flow {
        for (i in 0..100) {
            DownloadState.Progress(trackId, i).apply {
                emit(this)
            }
            delay(FAKE_DOWNLOADING_DELAY)
        }
    }
}

/**
 * This is the pause in milliseconds between progress steps, and it sets how long the timed
 * progress lasts.
 */
private const val FAKE_DOWNLOADING_DELAY = 50L
private const val TAG = "AutoCut"
