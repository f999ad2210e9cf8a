/*
 * Converts editor effects to and from their serializable session forms, builds pixelation (blur)
 * effects, and edits timeline positions, durations and indexes of effects. Saving goes through the
 * asSerializable functions: text and blur objects first write their bitmap to a file and are
 * dropped when no file uri comes back. Restoring goes through asTimedEffectList, which first looks
 * for a provider by the stored type and otherwise rebuilds LUT and blur drawables by class name.
 * Restoring then turns each drawable into a visual or speed timed effect, using DurationHelper to
 * convert millisecond positions into TimeBundles. The change* helpers return copies for the known
 * effect types and return any other type unchanged.
 */
package com.fenriro.sdk.veui.ext

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelUuid
import android.util.Size
import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.EffectProvider
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.blur.BlurDrawable
import com.fenriro.sdk.effects.ve.lut.LUTDrawable
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable
import com.fenriro.sdk.ve.data.ObjectToFileManager
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.data.session.SerializableMusicEffect
import com.fenriro.sdk.veui.data.session.SerializableObjectEffect
import com.fenriro.sdk.veui.data.session.SerializableTimedEffect
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.getCenterEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.AddAudioButtonEffect
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import java.io.IOException
import java.util.Stack
import java.util.UUID

/**
 * Log tag, used for the warning written when a stored color (LUT) effect cannot be rebuilt.
 */
private const val TAG = "VEV2EffectsEx"

/**
 * Check is uuid contains in list of effects
 * @param uuid - looking for uuid
 * @return - true if list contains uuid
 * @return - false if list doesn't contain uuid
 */
fun List<EffectDrawable>.containsUuid(uuid: UUID): Boolean {
    // Matches by UUID equality only, so an empty list gives false.
    return any { it.uuid == uuid }
}

/** Create [Stack] of [EffectDrawable] */
fun Stack<TypedTimedEffect<*>>.drawablesStack(): Stack<EffectDrawable> =
    Stack<EffectDrawable>().apply {
        // A Stack iterates from bottom to top, so pushing in that order keeps each drawable at the
        // same depth as its effect.
        this@drawablesStack.forEach {
            push(it.drawable)
        }
    }

/**
 * Returns first [TypedTimedEffect] instance that contains uuid that matches [uuid]
 * @return null if no match found
 * */
fun Stack<out TypedTimedEffect<*>>.findEffectByUuid(uuid: UUID): TypedTimedEffect<*>? {
    // The search runs in iteration order from the bottom of the stack, so the earliest pushed
    // match wins over later ones with the same UUID.
    return firstOrNull { it.provideUuid() == uuid }
}

/**
 * Produces one entry per effect, in the same order; no effect is filtered out here.
 */
fun List<TypedTimedEffect<out EffectDrawable>>.asSerializableList(): List<SerializableTimedEffect> =
    this.map { it.asSerializable() }

fun TypedTimedEffect<out EffectDrawable>.asSerializable(): SerializableTimedEffect {
    // Stays empty unless the drawable is a VisualMaskEffectDrawable that has an effect uri.
    val effectUriString = (this.drawable as? VisualMaskEffectDrawable)?.effectUri?.toString() ?: ""
    // Only visual effects keep their name and uri; other effects such as speed effects are stored
    // with empty strings for both. The duration field is endTotal minus startTotal, e.g. start
    // 1000 and end 3500 store 1000 and 2500.
    return if (this is VisualTimedEffect) {
        SerializableTimedEffect(
            this.drawable.javaClass.simpleName,
            this.startTotal.toLong(),
            this.endTotal.toLong() - this.startTotal,
            this.name,
            this.uri.toString(),
            this.tIndex,
            this.drawable.type,
            effectUriString,
            this.uuid,
        )
    } else {
        SerializableTimedEffect(
            this.drawable.javaClass.simpleName,
            this.startTotal.toLong(),
            this.endTotal.toLong() - this.startTotal,
            "",
            "",
            this.tIndex,
            this.drawable.type,
            effectUriString,
            this.uuid,
        )
    }
}

/**
 * mapNotNull drops every effect whose asSerializable returned null: a failed bitmap write, or an
 * ObjectEffect subtype that has no serialized form.
 */
fun Iterable<ObjectEffect>.asSerializableList(objectToFileManager: ObjectToFileManager): List<SerializableObjectEffect> {
    return mapNotNull {
        it.asSerializable(objectToFileManager)
    }
}

/**
 * Text and blur objects are stored with a bitmap file named after their UUID, while stickers keep
 * only their uri and need no file. Any other subtype, and any bitmap write that returns no uri,
 * yields null.
 */
fun ObjectEffect.asSerializable(objectToFileManager: ObjectToFileManager): SerializableObjectEffect? {
    return when (this) {
        is ObjectEffect.TextEffect -> {
            // canOverwrite is true, so saving the same text effect again replaces its earlier
            // bitmap file under the same UUID name.
            val textBitmapFileUri = objectToFileManager.writeBitmapToFile(
                fileName = this.uuid.toString(),
                bitmap = this.bitmap,
                compressFormat = Bitmap.CompressFormat.WEBP,
                quality = 100,
                canOverwrite = true
            )
            // When the write yields no uri, the whole text effect is left out of the result.
            textBitmapFileUri?.let { uri ->
                SerializableObjectEffect.Text(
                    uuid = this.uuid,
                    coordinatesParams = this.coordinatesParams,
                    startOnTimelineMs = this.startOnTimelineMs,
                    effectDurationMs = this.effectDurationMs,
                    timelineIndex = this.timelineIndex,
                    creationTimestampMs = this.creationTimestampMs,
                    bitmapUri = uri,
                    appearanceParams = this.appearanceParams,
                )
            }
        }
        is ObjectEffect.StickerEffect ->
            SerializableObjectEffect.Sticker(
                uuid = this.uuid,
                uri = this.uri,
                coordinatesParams = this.coordinatesParams,
                startOnTimelineMs = this.startOnTimelineMs,
                effectDurationMs = this.effectDurationMs,
                timelineIndex = this.timelineIndex,
                creationTimestampMs = this.creationTimestampMs,
                title = this.title,
                isHiRes = this.isHiRes,
                hiResUrl = this.hiResUrl
            )
        is ObjectEffect.BlurEffect -> {
            // The blur mask is stored as a lossless PNG. Its file uri is what
            // restoreTypedEffectFromSerializable later matches, by substring, against the uri
            // stored with a timed blur entry.
            val blurBitmapFileUri = objectToFileManager.writeBitmapToFile(
                fileName = this.uuid.toString(),
                // saves an ARGB_8888 copy of the mask bitmap
                bitmap = this.maskBitmap.copy(Bitmap.Config.ARGB_8888, false),
                compressFormat = Bitmap.CompressFormat.PNG,
                quality = 100,
                canOverwrite = false
            )
            // As with text, a missing uri drops the blur effect from the result.
            blurBitmapFileUri?.let { uri ->
                SerializableObjectEffect.Blur(
                    uuid = this.uuid,
                    coordinatesParams = this.coordinatesParams,
                    startOnTimelineMs = this.startOnTimelineMs,
                    effectDurationMs = this.effectDurationMs,
                    timelineIndex = this.timelineIndex,
                    creationTimestampMs = this.creationTimestampMs,
                    title = this.title,
                    titleIndex = this.titleIndex,
                    type = this.type.toString(),
                    bitmapUri = uri,
                    squareSize = this.squareSize,
                )
            }
        }
        else -> null
    }
}

/**
 * Only EditorMusicEffect instances are kept; every other MusicEffect in the input is skipped
 * without notice. The equalizer filter graph is null when the effect has no equalizer.
 */
fun Iterable<MusicEffect>.asSerializableList(): List<SerializableMusicEffect> =
    this.filterIsInstance<EditorMusicEffect>().map { musicEffect ->
        with(musicEffect) {
            SerializableMusicEffect(
                uuid = uuid,
                sourceUri = sourceUri,
                playUri = playUri,
                equalizerEffectFilter = equalizerEffect?.filterGraph,
                effectDurationMs = effectDurationMs,
                startOnSourceMs = startOnSourceMs,
                startOnTimelineMs = startOnTimelineMs,
                volume = volume,
                timelineIndex = timelineIndex,
                sourceTitle = sourceTitle,
                sourceDurationMs = sourceDurationMs,
                type = type,
                normalSpeedEffectDurationMs = normalSpeedEffectDurationMs,
                initialUri = initialUri,
                sourceArtist = sourceArtist,
                fadeEffect = fadeEffect,
                coverUrl = coverUrl,
                sourceTrackUrl = sourceTrackUrl,
                subtitle = subtitle,
            )
        }
    }

/**
 * The result holds the filtered visual effects followed by every speed effect. The autocut stack
 * is not part of it.
 */
fun Effects.asSerializableTimedList(): List<SerializableTimedEffect> {
    // Visual effects of draw types 7, 2, 0 and 10 are not serialized here
    val visualEffects: List<VisualTimedEffect> = this.visualStack.toList().filter {
        when (it.drawable.type) {
            7,
            2,
            0,
            10 -> false
            else -> true
        }
    }

    // Visual effects come first in the result, then speed effects, each group in its stack order.
    val typedTimedEffects: List<TypedTimedEffect<out EffectDrawable>> = visualEffects + this.speedStack

    return typedTimedEffects.map { it.asSerializable() }
}

/**
 * Rebuilds editor objects from stored ones. preferredSize is the size at which blur masks are
 * redrawn, because the stored mask file is not read here.
 */
fun List<SerializableObjectEffect>.asObjectEffectList(
    sessionHelper: EditorSessionHelper,
    preferredSize: Size,
): List<ObjectEffect> {
    // A text entry whose bitmap cannot be loaded is skipped through the early return@mapNotNull
    // null. A blur entry with an unknown shape is skipped because asObjectEffect returns null.
    return mapNotNull { serializableEffect ->
        when (serializableEffect) {
            is SerializableObjectEffect.Sticker -> ObjectEffect.StickerEffect(
                uuid = serializableEffect.uuid,
                startOnTimelineMs = serializableEffect.startOnTimelineMs,
                effectDurationMs = serializableEffect.effectDurationMs,
                timelineIndex = serializableEffect.timelineIndex,
                coordinatesParams = serializableEffect.coordinatesParams,
                creationTimestampMs = serializableEffect.creationTimestampMs,
                uri = serializableEffect.uri,
                isHiRes = serializableEffect.isHiRes,
                title = serializableEffect.title,
                hiResUrl = serializableEffect.hiResUrl
            )
            is SerializableObjectEffect.Text -> ObjectEffect.TextEffect(
                uuid = serializableEffect.uuid,
                startOnTimelineMs = serializableEffect.startOnTimelineMs,
                effectDurationMs = serializableEffect.effectDurationMs,
                timelineIndex = serializableEffect.timelineIndex,
                coordinatesParams = serializableEffect.coordinatesParams,
                creationTimestampMs = serializableEffect.creationTimestampMs,
                appearanceParams = serializableEffect.appearanceParams,
                bitmap = sessionHelper.getTextBitmap(serializableEffect.bitmapUri) ?: return@mapNotNull null,
            )
            is SerializableObjectEffect.Blur -> serializableEffect.asObjectEffect(preferredSize)
        }
    }
}


/**
 * Any entry that cannot be restored is dropped. blurEffects supplies the object-side data
 * (coordinates, shape, square size) needed to rebuild blur drawables, because the timed entry
 * holds only a class name and a uri.
 */
fun List<SerializableTimedEffect>.asTimedEffectList(
    context: Context,
    editorEffects: EditorEffects,
    durationHelper: DurationHelper,
    preferredSize: Size,
    blurEffects: List<SerializableObjectEffect.Blur>,
): List<TimedEffect> {
    return mapNotNull {
        restoreTypedEffectFromSerializable(
            context = context,
            editorEffects = editorEffects,
            durationHelper = durationHelper,
            params = it,
            preferredSize = preferredSize,
            blurEffects = blurEffects
        )
    }
}

/**
 * Restoring has two stages. First a provider is chosen from the stored type and asked for a
 * drawable. Only if that gives nothing, LUT and blur drawables are built from the stored class
 * name. The resulting drawable then decides the timed-effect kind: visual, speed, or null for
 * anything else.
 */
private fun restoreTypedEffectFromSerializable(
    context: Context,
    editorEffects: EditorEffects,
    durationHelper: DurationHelper,
    params: SerializableTimedEffect,
    preferredSize: Size,
    blurEffects: List<SerializableObjectEffect.Blur>,
): TypedTimedEffect<*>? {
    // The class-name fallback runs only when getEffectProvider returns null; when a provider is
    // found, its drawable is used as it is.
    return when (val restoredDrawable = getEffectProvider(editorEffects, params)?.provide()
        ?: when (params.drawableClassName) {
            LUTDrawable::class.java.simpleName -> {
                // A LUT entry with no uri cannot be rebuilt and yields null.
                if (params.uri.isNotEmpty()) {
                    try {
                        // The LUT is loaded from the stored uri at preferredSize; an IOException
                        // is logged and turns the entry into null instead of failing the whole
                        // restore.
                        VideoEffectsHelper.createLutEffect(params.uri, preferredSize)
                    } catch (e: IOException) {
                        SdkLogger.warning(TAG, "Cannot restore color effects with = $params")
                        null
                    }
                } else {
                    null
                }
            }
            BlurDrawable::class.java.simpleName -> {
                // A timed blur entry is paired with the first stored blur object whose bitmap file
                // uri contains this entry's uri string; with no match the entry is dropped.
                blurEffects.find { it.bitmapUri.toString().contains(params.uri) }?.let {
                    // The coordinates are written into a fresh RectParams through setCoordinates
                    // with a new Matrix, as createPixelationVisualTypedEffect also does.
                    val screenRect = Matrix().let { matrix ->
                        RectParams().apply {
                            setCoordinates(
                                it.coordinatesParams.x,
                                it.coordinatesParams.y,
                                it.coordinatesParams.width,
                                it.coordinatesParams.height,
                                it.coordinatesParams.scale,
                                it.coordinatesParams.rotation,
                                matrix
                            )
                        }
                    }
                    // An unknown shape value gives null. The mask is redrawn at preferredSize
                    // instead of being read from the saved PNG, and the blur object's UUID is
                    // reused so the drawable keeps the same identity as its object.
                    ObjectEffect.BlurEffect.ShapeType.fromValue(it.type)?.let { shapeType ->
                        VideoEffectsHelper.createBlurEffect(
                            customUuid = it.uuid.uuid,
                            bitmap = createBlurMaskBitmap(
                                width = preferredSize.width,
                                height = preferredSize.height,
                                coordinates = it.coordinatesParams,
                                type = shapeType
                            ),
                            params = screenRect,
                            squareSize = it.squareSize,
                        )
                    }
                }
            }
            else -> null
        }) {
        is VisualEffectDrawable -> {
            // Visual drawables, including rebuilt LUT and blur ones, get the stored name and uri
            // along with timeline data.
            restoreVisualEffectFromSerializable(
                context = context,
                params = params,
                drawable = restoredDrawable,
                durationHelper = durationHelper
            )
        }
        is SpeedEffectDrawable -> {
            // Speed drawables carry only their time span; name, uri and timeline index are not
            // applied here.
            createSpeedTypedEffect(
                drawable = restoredDrawable,
                params = params,
                durationHelper = durationHelper
            )
        }
        else -> null
    }
}

/**
 * Types 1, 8 and 3 search an EditorEffects list by calling provide() on each candidate and
 * comparing the drawable's class simple name with the stored one, so each check builds a drawable.
 * Type 4 needs no lookup: it wraps a MaskDrawable built from the stored uri. Every other type
 * gives null, which sends restoring to the class-name fallback.
 */
private fun getEffectProvider(
    editorEffects: EditorEffects,
    effectInfo: SerializableTimedEffect,
): EffectProvider<EffectDrawable>? {
    return when (effectInfo.type) {
        1 -> editorEffects.visual.find { provider ->
            (provider as VideoEffectProvider).provide().javaClass.simpleName == effectInfo.drawableClassName
        } as EffectProvider<EffectDrawable>?

        4 -> object : EffectProvider<MaskDrawable> {
            override fun provide(): MaskDrawable {
                return MaskDrawable(Uri.parse(effectInfo.uri))
            }
        } as EffectProvider<EffectDrawable>?

        8 -> editorEffects.transitions.find { provider ->
            (provider as TransitionEffectProvider<*>).provide().javaClass.simpleName == effectInfo.drawableClassName
        } as EffectProvider<EffectDrawable>?

        3 -> editorEffects.time.find { provider ->
            (provider as VideoEffectProvider).provide().javaClass.simpleName == effectInfo.drawableClassName
        } as EffectProvider<EffectDrawable>?

        else -> null
    }
}

/**
 * Turns the stored start and duration into total positions and TimeBundles, then picks a display
 * name and builds the effect with the stored uri, timeline index and UUID.
 */
private fun restoreVisualEffectFromSerializable(
    context: Context,
    params: SerializableTimedEffect,
    drawable: VisualEffectDrawable,
    durationHelper: DurationHelper,
): VisualTimedEffect {
    // Despite the name, this is the stored duration. The end position is start plus duration, e.g.
    // start 2000 and duration 1500 give an end total of 3500.
    val endEffectDuration = params.effectDurationMs.toInt()
    val startEffectDuration = params.startOnTimelineMs.toInt()
    val start = durationHelper.getTimeBundleFromTotalPosition(startEffectDuration)
    val end = durationHelper.getTimeBundleFromTotalPosition(startEffectDuration + endEffectDuration)
    val drawableName = drawable::class.java.simpleName
    // The resource id is looked up by the drawable's class simple name. The name is taken from
    // resources only when an id exists and the drawable is a BaseVisualEffectDrawable; otherwise
    // the stored name is kept.
    val effectResId = VideoEffectsHelper.getResIdByEffectClass(drawableName)
    val effectName =
        if (effectResId != null && drawable is BaseVisualEffectDrawable) {
            VideoEffectsHelper.findVisualEffectName(
                context = context,
                resourceIdentifier = effectResId,
                clazz = drawable::class.java
            )
        } else {
            params.name
        }

    // Drawables of draw type 8 are created with compatible set to false; every other type gets
    // true.
    val compatible = drawable.type != 8
    // Any Throwable from parsing falls back to Uri.EMPTY, so a bad stored uri does not stop the
    // restore.
    val effectUri = try {
        Uri.parse(params.uri)
    } catch (e: Throwable) {
        Uri.EMPTY
    }
    val timelineIndex = params.timelineIndex

    return VisualTimedEffect(
        drawable,
        start,
        startEffectDuration,
        end,
        startEffectDuration + endEffectDuration,
        timelineIndex,
        effectUri,
        effectName,
        compatible,
        params.uuid,
    )
}

/**
 * Uses the same start and duration arithmetic as restoreVisualEffectFromSerializable, e.g. start
 * 500 and duration 1000 give bundles for totals 500 and 1500.
 */
fun createSpeedTypedEffect(
    drawable: SpeedEffectDrawable,
    params: SerializableTimedEffect,
    durationHelper: DurationHelper,
): SpeedTimedEffect {
    val startEffectDuration = params.startOnTimelineMs.toInt()
    val endEffectDuration = params.effectDurationMs.toInt()

    val start = durationHelper.getTimeBundleFromTotalPosition(startEffectDuration)
    val end = durationHelper.getTimeBundleFromTotalPosition(startEffectDuration + endEffectDuration)
    return SpeedTimedEffect(
        drawable,
        start,
        startEffectDuration,
        end,
        startEffectDuration + endEffectDuration,
    )
}

/**
 * Returns null when no drawable is given. Unlike the restore helpers, endEffectDuration here
 * already holds the end position: start 2000 and duration 1500 give 3500.
 */
fun createVisualTimedEffect(
    params: SerializableTimedEffect,
    durationHelper: DurationHelper,
    effectDrawable: VisualEffectDrawable?,
): VisualTimedEffect? =
    effectDrawable?.let {
        val startEffectDuration = params.startOnTimelineMs.toInt()
        val endEffectDuration =
            (params.startOnTimelineMs + params.effectDurationMs).toInt()

        val start = durationHelper.getTimeBundleFromTotalPosition(startEffectDuration)
        val end = durationHelper.getTimeBundleFromTotalPosition(endEffectDuration)
        val uuid = params.uuid
        VisualTimedEffect(
            it,
            start,
            startEffectDuration,
            end,
            endEffectDuration,
            v2Uuid = uuid,
        )
    }

/** Splits [text] by spaces into lines of at most 20 characters where possible */
fun splitLongText(text: String): List<String> {
    // Worked trace for "hello world this is long text": adding "long" to "hello world this is" (19
    // characters) would give 24, which is over 20, so the first line closes. The result is ["hello
    // world this is", "long text"]. A single word longer than 20 characters stays on its own line
    // unsplit.
    val words = text.split(" ")
    val sb = StringBuilder()
    val res = mutableListOf<String>()
    for (word in words) {
        if (sb.isEmpty()) {
            sb.append(word)
        } else {
            // The +1 counts the joining space, so a line may reach exactly 20 characters but not
            // more.
            if (sb.length + 1 + word.length > 20) {
                res.add(sb.toString())
                sb.clear()
                sb.append(word)
            } else {
                sb.append(" ${word}")
            }
        }
    }
    // The last partial line is always added, so the result is never empty; an empty text gives one
    // empty string.
    res.add(sb.toString())
    return res
}

fun List<TimedEffect>.asObjectEffectsSet(): Set<ObjectEffect> {
    // Collecting into a Set removes effects that are equal to each other, and the input order is
    // not kept as a guarantee of the Set contract.
    return mapNotNull { if (it is ObjectEffect) it else null }.toSet()
}

/**
 * Prints the visual, speed and autocut stacks, each in bottom-to-top order, using the list form of
 * debugPretty.
 */
fun Effects.printDebugPretty(): String {
    return "Effects(" +
            "visual = ${visualStack.toList().debugPretty()},\n" +
            "speed = ${speedStack.toList().debugPretty()}," +
            "\nautocut=${autocutStack.toList().debugPretty()})"
}

/** Returns the highest timeline index plus one, or 0 for an empty list */
fun List<TimedEffect>.maxTimelineIndex(): Int {
    // For indexes 0 and 2 the result is 3, the next index after the highest one, even if lower
    // indexes are free.
    return maxOfOrNull { it.timelineIndex + 1 } ?: 0
}

/**
 * Finds the first unused timeline index and moves every effect placed at or after it one index down.
 * Returns the list as is if there is no unused index.
 */
fun List<TimedEffect>.invalidateTimelineIndexes(): List<TimedEffect> {
    // Sorting makes the last element carry the highest index, which sets the size of the usage
    // table.
    val sortedEffects = sortedBy { it.timelineIndex }
    // An empty list gives a size of 1. Index 0 is then free, and mapping the empty list returns an
    // empty list.
    val indexesCount = (sortedEffects.lastOrNull()?.timelineIndex ?: 0) + 1
    val usedIndexes = MutableList(indexesCount) { false }
    sortedEffects.forEach { usedIndexes[it.timelineIndex] = true }

    // For indexes 0, 2 and 3 the table is [true, false, true, true], so freeIndex is 1 and the
    // effects at 2 and 3 move to 1 and 2.
    val freeIndex = usedIndexes.indexOfFirst { !it }
    if (freeIndex == -1) {
        return this
    }
    // The mapping runs over the receiver rather than the sorted copy, so the original list order
    // is kept. Types that changeTimelineIndex does not handle stay on their old index.
    return map { effect ->
        if (effect.timelineIndex < freeIndex) {
            effect
        } else {
            effect.changeTimelineIndex(effect.timelineIndex - 1)
        }
    }
}

/**
 * Converts a blur object into the visual timed effect that carries its drawable. The drawable
 * reuses the object's UUID and mask bitmap. The effect's uri is the UUID string, and its v2Uuid
 * comes from stableUuid rather than uuid.
 */
fun createPixelationVisualTypedEffect(
    effect: ObjectEffect.BlurEffect,
    durationHelper: DurationHelper,
): VisualTimedEffect {
    val screenRect = Matrix().let { matrix ->
        RectParams().apply {
            setCoordinates(
                effect.coordinatesParams.x,
                effect.coordinatesParams.y,
                effect.coordinatesParams.width,
                effect.coordinatesParams.height,
                effect.coordinatesParams.scale,
                effect.coordinatesParams.rotation,
                matrix
            )
        }
    }
    // The mask bitmap is passed as is, with no copy, unlike the PNG save in asSerializable.
    val drawable = VideoEffectsHelper.createBlurEffect(
        effect.uuid.uuid,
        effect.maskBitmap,
        screenRect,
        effect.squareSize
    )
    val startMs = effect.startOnTimelineMs.toInt()
    val durationMs = effect.effectDurationMs.toInt()
    val start = durationHelper.getTimeBundleFromTotalPosition(startMs)
    val end = durationHelper.getTimeBundleFromTotalPosition(startMs + durationMs)
    return VisualTimedEffect(
        drawable,
        start,
        startMs,
        end,
        startMs + durationMs,
        uri = Uri.parse(effect.uuid.uuid.toString()),
        name = effect.title,
        v2Uuid = effect.stableUuid,
    )
}

/**
 * Creates a new square pixelation object centred in the video. Each call gets a random UUID and
 * the current time as its creation timestamp.
 */
fun createPixelationEffect(
    type: ObjectEffect.BlurEffect.ShapeType,
    context: Context,
    startOnTimelinePosition: Long,
    videoSize: Size,
    timelineIndex: Int,
    effectDuration: Long,
    otherBlurEffects: List<ObjectEffect.BlurEffect>,
    selected: Boolean = true,
    size: Int,
): ObjectEffect.BlurEffect {
    // The same size is used for width and height, so the initial region is always square.
    val (width, height) = size to size
    // The title index is one above the highest among the other blur effects, e.g. 1 and 3 give 4,
    // and it is 1 when there are none.
    val titleIndex = otherBlurEffects.maxOfOrNull { it.titleIndex }?.plus(1) ?: 1
    val title = context.getString(R.string.timeline_pixelation_effect_title)
    // The pixelation square size comes from a dimension resource, in pixels.
    val squareSize = context.resources.getDimensionPixelSize(R.dimen.blur_square_size)
    val coordinatesParams = getCenterEffectCoordinatesParams(
        effectWidth = width,
        effectHeight = height,
        preferredVideoSize = videoSize,
    )
    // The mask is drawn at the full video size, so that it lines up with the video frame.
    val maskBitmap = createBlurMaskBitmap(videoSize.width, videoSize.height, coordinatesParams, type)
    return ObjectEffect.BlurEffect(
        ParcelUuid(UUID.randomUUID()),
        startOnTimelinePosition,
        effectDuration,
        timelineIndex,
        coordinatesParams,
        System.currentTimeMillis(),
        selected,
        title,
        titleIndex,
        type,
        maskBitmap,
        squareSize
    )
}

/** Returns a copy with the duration reduced by [durationDiff] and the start moved by [startPositionDiff] */
fun TimedEffect.changeDurationAndPosition(
    durationDiff: Long,
    startPositionDiff: Long,
    durationHelper: DurationHelper,
): TimedEffect {
    // The duration shrinks by durationDiff while the start moves by startPositionDiff. For
    // example, start 1000 and duration 4000 with both diffs at 500 give start 1500 and duration
    // 3500, so the end stays at 5000. Visual effects recompute both TimeBundles, music effects
    // also reset normalSpeedEffectDurationMs, and unlisted types are returned unchanged.
    val newDurationMs = effectDurationMs - durationDiff
    val newStartMs = startOnTimelineMs + startPositionDiff
    return when (this) {
        is VisualTimedEffect -> {
            val newStartTotal = newStartMs.toInt()
            val newEndTotal = (newStartMs + newDurationMs).toInt()
            createCopyWithParams(
                newStartTotal,
                durationHelper.getTimeBundleFromTotalPosition(newStartTotal),
                newEndTotal,
                durationHelper.getTimeBundleFromTotalPosition(newEndTotal)
            )
        }
        is ObjectEffect.BlurEffect -> copy(
            startOnTimelineMs = newStartMs,
            effectDurationMs = newDurationMs
        )
        is EditorMusicEffect -> copy(
            effectDurationMs = newDurationMs,
            startOnTimelineMs = newStartMs,
            normalSpeedEffectDurationMs = newDurationMs
        )
        is ObjectEffect.InteractionEffect -> copy(
            startOnTimelineMs = newStartMs,
            effectDurationMs = newDurationMs
        )
        is ObjectEffect.StickerEffect -> copy(
            startOnTimelineMs = newStartMs,
            effectDurationMs = newDurationMs
        )
        is ObjectEffect.TextEffect -> copy(
            startOnTimelineMs = newStartMs,
            effectDurationMs = newDurationMs
        )
        is AddAudioButtonEffect -> copy(
            effectDurationMs = newDurationMs,
            startOnTimelineMs = newStartMs
        )
        else -> this
    }
}

/**
 * Types not listed here, such as speed and add-audio-button effects, keep their index.
 */
fun TimedEffect.changeTimelineIndex(index: Int): TimedEffect {
    return when (this) {
        is VisualTimedEffect -> createCopyWithTimelineIndex(index)
        is ObjectEffect.BlurEffect -> copy(timelineIndex = index)
        is EditorMusicEffect -> copy(timelineIndex = index)
        is ObjectEffect.InteractionEffect -> copy(timelineIndex = index)
        is ObjectEffect.StickerEffect -> copy(timelineIndex = index)
        is ObjectEffect.TextEffect -> copy(timelineIndex = index)
        else -> this
    }
}

/**
 * Only visual effects change. The start bundle is rebuilt from the existing start window and time,
 * and the end bundle uses the given window with a time relative to that window. For example, 10000
 * ms before the window and a new end of 12500 give an in-window time of 2500.
 */
fun TimedEffect.changeTimeBundles(
    durationHelper: DurationHelper,
    endTimeBundleEffect: TimeBundle,
    newEndTotal: Long,
): TimedEffect {
    return if (this is VisualTimedEffect) {
        val durationTillWindow = durationHelper.calculateDurationTillWindow(endTimeBundleEffect.window)
        createCopyWithParams(
            startTotal,
            TimeBundle(startWindow, startTime),
            newEndTotal.toInt(),
            TimeBundle(endTimeBundleEffect.window, newEndTotal.toInt() - durationTillWindow)
        )
    } else {
        this
    }
}

/**
 * Entries are joined with newlines inside brackets, and an empty list prints as "[]".
 */
fun List<TimedEffect>.debugPretty(): String {
    return if (isEmpty()) {
        "[]"
    } else {
        "[" + joinToString(separator = "\n") { it.debugPretty() } + "]"
    }
}

/**
 * Each line shows a kind prefix, the UUID, timeline index, start and duration in ms, and the
 * attachToTimeline flag; text entries also show their text.
 */
fun TimedEffect.debugPretty(): String {
    return when (this) {
        is VisualTimedEffect -> {
            // Draw types 0, 1 and 8 use the effect's name, and unlisted types print their numeric
            // type.
            val prefix = when (drawable.type) {
                0,
                1 -> name

                4 -> "mask"
                8 -> name
                6 -> "pixelation"
                else -> "type=${drawable.type}"
            }
            "$prefix/${this.uuid.uuid}/$uri/($timelineIndex:$startOnTimelineMs-->$effectDurationMs)ms/show=$attachToTimeline"
        }
        is SpeedTimedEffect -> {
            "time/${this.uuid.uuid}/($timelineIndex:$startOnTimelineMs-->$effectDurationMs)ms/show=$attachToTimeline"
        }
        is ObjectEffect.TextEffect -> {
            "text/${appearanceParams.text}/($timelineIndex:$startOnTimelineMs-->$effectDurationMs)ms/${uuid.uuid}/show=$attachToTimeline"
        }
        is ObjectEffect.BlurEffect -> {
            "blur/${type}/($timelineIndex:$startOnTimelineMs-->$effectDurationMs)ms/${uuid.uuid}/show=$attachToTimeline"
        }
        else -> {
            "${this::class.java.simpleName}/${this.uuid.uuid}/($timelineIndex:$startOnTimelineMs-->$effectDurationMs)ms/show=$attachToTimeline"
        }
    }
}

/**
 * Only blur objects are copied with isSelected set to false; every other effect is returned as the
 * same instance, in the same order.
 */
fun List<TimedEffect>.unselectBlurEffects(): List<TimedEffect> {
    return toList().map { effect ->
        if (effect is ObjectEffect.BlurEffect) {
            effect.copy(isSelected = false)
        } else {
            effect
        }
    }
}

/**
 * Sums durations of visual effects on [timelineIndex] that cover [fromPositionMs]
 * and have one of [drawTypes]
 */
fun List<TimedEffect>.calculateUsedDuration(
    timelineIndex: Int,
    drawTypes: List<Int>,
    fromPositionMs: Long,
): Long {
    // Non-visual effects are skipped, and both ends of the range count. An effect spanning 1000 to
    // 3000 with duration 2000 is counted when fromPositionMs is 3000, as long as its timeline
    // index and draw type also match.
    return this.mapNotNull { effect ->
        val visualEffect = effect as? VisualTimedEffect

        val startTotal = visualEffect?.startTotal
        val endTotal = visualEffect?.endTotal?.toLong()

        visualEffect?.takeIf {
            it.timelineIndex == timelineIndex
                && fromPositionMs in startTotal!!..endTotal!!
                && drawTypes.contains(it.drawable.type)
        }?.effectDurationMs
    }.sum()
}

/** Maps an effect category to the draw type of its drawable */
fun drawTypeOf(effectType: Int): Int {
    // Category 1000 and any unlisted category both map to draw type 0.
    return when (effectType) {
        1000 -> 0
        1001 -> 4
        2001 -> 1
        2002 -> 3
        2007 -> 8
        2008 -> 2
        2009 -> 7
        2010 -> 6
        else -> 0
    }
}

/** Convert list of [Effect] to list of [CheckableEffect] */
fun List<Effect>?.toCheckable(checkedUri: Uri? = null): List<CheckableEffect> =
    this?.map {
        // An effect is checked only when its effectUri equals checkedUri, and a null list gives an
        // empty result. The third argument is always false here.
        CheckableEffect(
            it,
            it.effectUri == checkedUri,
            false
        )
    } ?: listOf()

/** Convert a list of [Effect]s to a list of [CheckableEffect]s.
 * The [block] arg should return `true` if an effect is checked, and `false` otherwise. */
fun List<Effect>?.toCheckable(block: Effect.() -> Boolean): List<CheckableEffect> =
    this?.map { CheckableEffect(it, block(it), false) } ?: emptyList()

/**
 * The effect uri is built from the drawable class simple name and thumbRes. typeId 2007 is the
 * category that drawTypeOf maps to draw type 8.
 */
fun TransitionEffectProvider<EffectDrawable>.toEffect(context: Context): Effect = Effect(
    title = context.getString(titleRes),
    effectUri = Uri.parse("${clazz.simpleName}/$thumbRes"),
    typeId = 2007,
    provider = this,
    iconRes = thumbRes
)

/**
 * The blur effect that this stored blur describes, with its mask drawn for a video of
 * [preferredSize]; null for an unknown shape.
 */
fun SerializableObjectEffect.Blur.asObjectEffect(preferredSize: Size): ObjectEffect.BlurEffect? =
    ObjectEffect.BlurEffect.ShapeType.fromValue(type)?.let { shapeType ->
        ObjectEffect.BlurEffect(
            uuid, startOnTimelineMs, effectDurationMs, timelineIndex, coordinatesParams, creationTimestampMs,
            false, title, titleIndex, shapeType,
            createBlurMaskBitmap(preferredSize.width, preferredSize.height, coordinatesParams, shapeType),
            squareSize
        )
    }

/** The length of each line of a text split into lines. */
fun List<String>.toTextSegments(): IntArray = map { it.length }.toIntArray()

/** The effect's title, type and uri, for logs. */
fun Effect.debugPretty(): String = "$title/$typeId/$effectUri"
