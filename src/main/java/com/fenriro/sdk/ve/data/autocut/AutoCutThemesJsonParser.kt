/*
 * Turns one auto cut theme JSON object into an AutoCutTrackTheme built on the caller's source
 * clips. parse maps each segment's start and end, given in seconds on the joined timeline of
 * sourceVideoRanges, onto copies of those clips with trimmed play ranges and new media ids. It
 * then reads the track fields and hands off to parseEffects. parseEffects loads the new clips into
 * a DurationHelper, converts each interval's times into time bundles, and builds a
 * VisualTimedEffect for every effect of a known type. A missing JSON key makes org.json throw
 * JSONException.
 */
package com.fenriro.sdk.ve.data.autocut

import android.os.ParcelUuid

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper

import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

class AutoCutThemesJsonParser {
    /**
     * A segment that spans several clips yields one trimmed copy per clip it touches, in clip
     * order, so the result can hold more entries than there are segments. Example: with clips of
     * 3000 and 2000 ms and a segment from 2.5 to 4.0 s, clip one (window 0..3000) is copied with
     * playFromMs raised by 2500, and clip two (window 3000..5000) is copied with playToMs set to
     * playFromMs + 1000.
     */
    fun parse(
        rootJson: JSONObject,
        position: Int,
        sourceVideoRanges: List<VideoRecordRange>,
        supportedVisualEffects: List<VideoEffectProvider<EffectDrawable>>,
        supportedTransitionsEffects: List<TransitionEffectProvider<EffectDrawable>>
    ): AutoCutTrackTheme {
        SdkLogger.debug(TAG_AUTO_CUT, "Parse. Source video = $sourceVideoRanges")

        val segments = mutableListOf<VideoRecordRange>()

        val segmentsJson = rootJson.getJSONArray(KEY_SEGMENTS)
        SdkLogger.debug(TAG_AUTO_CUT, "Parse. Segments = $segmentsJson")
        for (i in 0 until segmentsJson.length()) {
            // Each element must be a JSONObject, or the cast throws ClassCastException.
            val segment = segmentsJson.get(i) as JSONObject
            val segmentStartMs = transformToMs(segment.getDouble(KEY_START))
            val segmentEndMs = transformToMs(segment.getDouble(KEY_END))
            // These hold the current clip's half-open window [start, end) on the joined timeline
            // and reset for every segment.
            var posStartMs = 0L
            var posEndMs = 0L

            // Clips are walked in list order, and each one widens the window end by its playback
            // duration before the tests run. A clip the segment doesn't touch matches no branch
            // and adds nothing.
            for (video in sourceVideoRanges) {
                posEndMs += video.providePlaybackDurationMs()

                // Half-open tests mean a time equal to posEndMs belongs to the next clip, so a
                // boundary point is never counted in two clips.
                val startInCurrentVideo = posStartMs <= segmentStartMs && (segmentStartMs < posEndMs)
                val endInCurrentVideo = posStartMs <= segmentEndMs && (segmentEndMs < posEndMs)
                // Offsets into the window are added to the clip's own playFromMs. A clip already
                // starting at 1000 ms with a segment 200 ms into its window therefore plays from
                // 1200 ms.
                if (startInCurrentVideo && endInCurrentVideo) {
                    // Usual case.
                    // Both start and end inside current video
                    // --- | --- [--- |       | ---] --- | --- |
                    segments.add(
                        video.copy(
                            mediaId = ParcelUuid(UUID.randomUUID()),
                            playFromMs = video.playFromMs + (segmentStartMs - posStartMs),
                            playToMs = video.playFromMs + (segmentEndMs - posStartMs)
                        )
                    )
                } else if (startInCurrentVideo && !endInCurrentVideo) {
                    // Start in video, but end goes behind video end
                    // --- | --- [--- |  --- ] | --- | --- |
                    segments.add(
                        video.copy(
                            mediaId = ParcelUuid(UUID.randomUUID()),
                            playFromMs = video.playFromMs + (segmentStartMs - posStartMs)
                        )
                    )
                } else if (!startInCurrentVideo && endInCurrentVideo) {
                    // Start NOT in video, but end in video
                    // Usual case.
                    // --- | --- [--  | --- |  --- ] | --- | --- |
                    val playTillMs = segmentEndMs - posStartMs
                    // Zero occurs when segmentEndMs equals posStartMs, which the half-open test
                    // assigns to this clip rather than the previous one.
                    if (playTillMs != 0L)    // corner case - ignore empty segments at the end
                        segments.add(
                            video.copy(
                                mediaId = ParcelUuid(UUID.randomUUID()),
                                playToMs = video.playFromMs + playTillMs
                            )
                        )
                } else if (segmentStartMs < posStartMs && segmentEndMs >= posEndMs) {
                    // Start before video and end at or behind video end, whole video is used
                    // --- [--- | ------- | ---] --- |
                    segments.add(
                        video.copy(
                            mediaId = ParcelUuid(UUID.randomUUID())
                        )
                    )
                }
                // This runs after every branch, including when none matched, so the window stays
                // in step with the clip order.
                posStartMs += video.providePlaybackDurationMs()
            }
        }

        val trackJson = rootJson.getJSONObject(KEY_TRACK)
        // The template value is passed on and only appears in parseEffects' debug log.
        val template = rootJson.getString(KEY_TEMPLATE)
        val trackName = trackJson.getString(KEY_NAME)
        // Track times use the same truncating conversion as segments but are widened to Long for
        // the theme.
        val trackStart = transformToMs(trackJson.getDouble(KEY_START)).toLong()
        val trackEnd = transformToMs(trackJson.getDouble(KEY_END)).toLong()

        SdkLogger.debug(TAG_AUTO_CUT, "Parse. Result = $segments")

        val intervalsJson = rootJson.getJSONArray(KEY_INTERVALS)
        return parseEffects(
            position,
            trackName,
            trackStart,
            trackEnd,
            template,
            intervalsJson,
            segments,
            supportedVisualEffects,
            supportedTransitionsEffects
        )
    }

    /**
     * Effects are collected interval by interval, and in array order within each interval. The
     * returned theme holds the same mutable clip list that parse built.
     */
    private fun parseEffects(
        position: Int,
        trackName: String,
        trackStart: Long,
        trackEnd: Long,
        template: String,
        intervalsJson: JSONArray,
        videos: MutableList<VideoRecordRange>,
        supportedVisualEffects: List<VideoEffectProvider<EffectDrawable>>,
        supportedTransitionEffects: List<TransitionEffectProvider<EffectDrawable>>
    ): AutoCutTrackTheme {
        // The helper holds the cut clips, not the source clips, so interval times are resolved
        // against the new clips.
        val durationHelper = DurationHelper()
        durationHelper.setVideoRanges(videos)

        val timedVisualEffects = mutableListOf<VisualTimedEffect>()

        SdkLogger.debug(TAG_AUTO_CUT, "=== $position theme with = $template; track = $trackName")
        for (i in 0 until intervalsJson.length()) {
            val interval = intervalsJson.get(i) as JSONObject
            val fromMs = transformToMs(interval.getDouble(KEY_EFFECT_TIME_FROM))
            val toMs = transformToMs(interval.getDouble(KEY_EFFECT_TIME_TO))
            val effectsJson = interval.getJSONArray(KEY_EFFECTS)
            for (j in 0 until effectsJson.length()) {
                val effectJson = effectsJson.get(j) as JSONObject
                val id = effectJson.getString(KEY_NAME)
                val type = effectJson.getString(KEY_EFFECT_TYPE)

                // Type matching is exact and case-sensitive. Any other type logs a warning and
                // yields null, so that effect is skipped without stopping the parse.
                val timedEffect = if (type == EFFECT_TYPE_VISUAL) {
                    findVisualEffect(id, fromMs, toMs, supportedVisualEffects, durationHelper)
                } else if (type == EFFECT_TYPE_TRANSITION) {
                    findTransitionEffect(id, fromMs, toMs, supportedTransitionEffects, durationHelper)
                } else {
                    SdkLogger.warning(TAG_AUTO_CUT, "Unsupported type = $type")
                    null
                }

                if (timedEffect != null) {
                    val effectDurationMs = toMs - fromMs
                    // 500 ms is only a logging threshold. An interval from 1.2 to 1.5 s gives 300
                    // ms, logs a warning and is still added.
                    if (effectDurationMs < 500) {
                        SdkLogger.warning(
                            TAG_AUTO_CUT,
                            "$i - $id($type) - [$fromMs .. $toMs] ms -> $effectDurationMs ms. Short auto cut effect duration"
                        )
                    } else {
                        SdkLogger.debug(
                            TAG_AUTO_CUT,
                            "$i - $id($type) - [$fromMs .. $toMs] ms -> $effectDurationMs ms"
                        )
                    }
                    timedVisualEffects.add(timedEffect)
                }
            }
        }
        // Effects whose type was not recognised are absent, so the effect list may be shorter than
        // the total number of effect entries.
        return AutoCutTrackTheme(trackName, trackStart, trackEnd, videos, timedVisualEffects)
    }

    /**
     * Uses the first provider whose id equals the JSON name. The same from and to values are
     * stored both raw and as time bundles. If no provider matches, the null result cannot be cast
     * to a non-null type and throws, which aborts the whole parse instead of skipping the effect.
     */
    private fun findVisualEffect(
        id: String,
        fromMs: Int,
        toMs: Int,
        supportedVisualEffects: List<VideoEffectProvider<EffectDrawable>>,
        durationHelper: DurationHelper
    ) = VisualTimedEffect(
        supportedVisualEffects.firstOrNull { it.id == id }?.provide() as VisualEffectDrawable,
        durationHelper.getTimeBundleFromTotalPosition(fromMs),
        fromMs,
        durationHelper.getTimeBundleFromTotalPosition(toMs),
        toMs
    )

    /**
     * Same lookup over transition providers, and the provided drawable must also be a
     * VisualEffectDrawable or the cast throws.
     */
    private fun findTransitionEffect(
        id: String,
        fromMs: Int,
        toMs: Int,
        supportedTransitionsEffects: List<TransitionEffectProvider<EffectDrawable>>,
        durationHelper: DurationHelper
    ) = VisualTimedEffect(
        supportedTransitionsEffects.firstOrNull { it.id == id }?.provide() as VisualEffectDrawable,
        durationHelper.getTimeBundleFromTotalPosition(fromMs),
        fromMs,
        durationHelper.getTimeBundleFromTotalPosition(toMs),
        toMs
    )

    /**
     * Truncates toward zero, so 1.2345 s gives 1234 ms. Values beyond the Int range saturate in
     * toInt.
     */
    private fun transformToMs(seconds: Double) =
        (seconds * 1000).toInt()

    /**
     * JSON key names and effect type values expected in the theme object. The start and end keys
     * are shared by segments and the track.
     */
    companion object {
        private const val EFFECT_TYPE_VISUAL = "visual"
        private const val EFFECT_TYPE_TRANSITION = "transition"

        private const val KEY_EFFECTS = "effects"
        private const val KEY_EFFECT_TYPE = "type"
        private const val KEY_EFFECT_TIME_FROM = "from"
        private const val KEY_EFFECT_TIME_TO = "to"
        private const val KEY_INTERVALS = "intervals"
        private const val KEY_NAME = "name"
        private const val KEY_TEMPLATE = "template"
        private const val KEY_SEGMENTS = "segments"
        private const val KEY_TRACK = "track"
        private const val KEY_START = "start"
        private const val KEY_END = "end"
    }
}
