/*
 * Generates AutoCut themes by running a VisualClip over the request's source videos on a separate
 * thread that has a current EGL context. provide builds the VisualClip with a listener that
 * forwards every progress check to the caller's shouldContinueProcessing. It then converts the
 * sources to VisualClipVideo and calls process inside AutoCutRenderThread. The suspend function
 * blocks in join until that thread ends, then returns whatever the thread stored.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.os.SystemClock
import com.fenriro.sdk.core.effects.AutoCutRequest
import com.fenriro.sdk.core.effects.ThemeParams
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.visual_clip.VisualClip
import com.fenriro.sdk.visual_clip.VisualClipListener
import com.fenriro.sdk.visual_clip.VisualClipVideo

internal class FenriroAutoCutThemeProvider : ThemeProvider {

    override suspend fun provide(
        request: AutoCutRequest,
        params: ThemeParams,
        shouldContinueProcessing: () -> Boolean
    ): List<String>? {
        SdkLogger.debug(TAG, "Provide themes with = $request")
        SystemClock.elapsedRealtime()

        val videoClip = createVisualClip(
            segmentsPath = params.segmentsPath,
            effectsTemplatesPath = params.effectsTemplatesPath,
            object : VisualClipListener {
                // The frame counts are ignored, and processing goes on only while the caller's
                // lambda returns true.
                override fun shouldContinueProcessing(
                    completedFramesCount: Int,
                    totalFramesCount: Int
                ) = shouldContinueProcessing.invoke()
            }
        )

        // A null from VisualClip.create is turned into an exception thrown to the caller.
        videoClip ?: throw Exception("Can't create VisualClip instance")

        var result: List<String>? = null
        // result is written on the render thread and read after join. Join guarantees that the
        // write is visible here.
        AutoCutRenderThread {
            val sources = params.sources.map {
                VisualClipVideo(it.path, it.startPosition, it.duration)
            }
            SdkLogger.debug(TAG, "Generate themes by sources = $sources")
            result = process(request, videoClip, ArrayList(sources))
        }.apply {
            start()
            // join blocks the calling thread rather than suspending it, until the work and the EGL
            // release have both finished.
            join()
        }

        SystemClock.elapsedRealtime()

        return result
    }

    private fun createVisualClip(
        segmentsPath: String,
        effectsTemplatesPath: String,
        visualClipListener: VisualClipListener,
    ): VisualClip? {
        return VisualClip.create(segmentsPath, effectsTemplatesPath, visualClipListener)
    }

    /**
     * Passes the request's frameIndexPerSecond and numThemes to the clip. provide calls this only
     * inside AutoCutRenderThread, where an EGL context is current.
     */
    internal fun process(
        autoCutRequest: AutoCutRequest,
        videoClip: VisualClip,
        sources: ArrayList<VisualClipVideo>
    ) : ArrayList<String> {
        val themes = videoClip.process(
            sources,
            autoCutRequest.frameIndexPerSecond,
            autoCutRequest.numThemes
        )

        return themes
    }

    companion object {
        private const val TAG = "AutoCut"
    }

}
