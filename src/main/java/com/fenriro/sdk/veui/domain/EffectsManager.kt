/*
 * Keeps the editor's effect timeline in step with three other stores: the player effects (visual
 * and speed stacks), the session lists of music and object effects, and the serialized session
 * written to disk. Most edits first change the session lists and player effects, then pass the new
 * timeline list to notifyContent. notifyContent lets the processor add predefined entries,
 * publishes contentData, and can also persist the session. The timeline list exists only inside
 * contentData, so getEffects reads whatever was last set, and a posted update is not visible until
 * the main thread applies it. Selection lives in selectedEffectData, while the older pickers for
 * visual, mask, color and transition effects are fed through checkableListEffectData.
 */
package com.fenriro.sdk.veui.domain

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.os.ParcelUuid
import android.os.SystemClock
import android.util.Range
import android.util.Size

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.ext.buildResourceUri
import com.fenriro.sdk.core.ext.isNullOrEmpty
import com.fenriro.sdk.core.ext.replaceWith
import com.fenriro.sdk.core.ext.sortWithOrder
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.ve.data.ObjectToFileManager
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.CheckableEffectsBundle
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.VideoPlaylist
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.data.session.EditorSessionV2
import com.fenriro.sdk.veui.data.session.emptySessionV2
import com.fenriro.sdk.veui.data.session.toEditorMusicEffect
import com.fenriro.sdk.veui.data.transitions.EmptyTransitionEffectProvider
import com.fenriro.sdk.veui.domain.effects.AddAudioButtonEffect
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.effects.createRectParams
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ext.toTextSegments
import com.fenriro.sdk.veui.ext.toEffect
import com.fenriro.sdk.veui.ext.asTimedEffectList
import com.fenriro.sdk.veui.ext.asObjectEffectList
import com.fenriro.sdk.veui.ext.maxTimelineIndex
import com.fenriro.sdk.veui.ext.createPixelationVisualTypedEffect
import com.fenriro.sdk.veui.ext.createPixelationEffect
import com.fenriro.sdk.veui.ext.unselectBlurEffects
import com.fenriro.sdk.veui.ext.debugPretty
import com.fenriro.sdk.veui.ext.invalidateTimelineIndexes
import com.fenriro.sdk.veui.ext.drawTypeOf
import com.fenriro.sdk.veui.ext.asSerializableList
import com.fenriro.sdk.veui.ext.splitLongText
import com.fenriro.sdk.veui.ext.toCheckable
import com.fenriro.sdk.veui.ui.editing.EditorV2Processor
import com.fenriro.sdk.veui.ui.editing.EffectType

import java.nio.ByteBuffer
import java.util.Stack
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/**
 * Shortest audio effect duration, in ms, that addAudioTrack accepts; a computed duration of 499
 * makes it return null without adding anything.
 */
internal const val MIN_EFFECT_DURATION_TO_ADD_V2 = 500L

/**
 * The trim minimum is defined as the add minimum, so changing the add value changes both.
 */
internal const val MIN_EFFECT_DURATION_TO_TRIM_V2 = MIN_EFFECT_DURATION_TO_ADD_V2

internal const val NORMAL_EFFECT_DURATION_V2 = 3000L

internal class EffectsManager(
    private val context: Context,
    internal val editorEffects: EditorEffects,
    val arEffectsHandler: EditorAREffectHandler,
    private val aspectsProvider: AspectsProvider,
    private val musicDataExtractor: MusicDataExtractor,
    internal val stickerLoader: StickerLoader,
    private val sessionHelper: EditorSessionHelper,
    private val objectToFileManager: ObjectToFileManager,
) {

    companion object {
        private const val TAG = "VEV2EffectsManager"
    }

    /**
     * Export snapshot filled by getExportBundle from copy() of each music effect, deepCopy() of
     * the player effects, and the session's video volume.
     */
    data class ExportBundle(
        val musicEffects: List<MusicEffect>,
        val playbackEffects: Effects,
        val videoVolume: Float
    )

    /**
     * v1
     */

    val checkableListEffectData = MutableLiveData<CheckableEffectsBundle>()
    /**
     * Aspect choices posted by loadAspectSettings and reset to null by clear.
     */
    val aspectSettingsData = MutableLiveData<List<CheckableData<AspectSettings>>>()

    /**
     * v2
     */

    private var supportsAudioBrowser = false
    /**
     * Flag bundle given to aspectsProvider on every prepare call.
     */
    private val v2Bundle = Bundle().apply { putBoolean("EXTRA_USE_EDITOR_V2", true) }

    /**
     * Exposed through nonNull(), while the backing LiveData itself holds null after clear.
     */
    val contentData: LiveData<EditorV2EffectsContent>
        get() = _contentData.nonNull()

    private val _contentData = MutableLiveData<EditorV2EffectsContent>()

    val selectedEffectData: LiveData<TimedEffect?>
        get() = _selectedEffectData

    /**
     * Starts with no selection; selectEffect is the only place in this class that writes it.
     */
    private val _selectedEffectData = MutableLiveData<TimedEffect?>(null)

    /**
     * The timeline list has no field of its own: it is read from the current content value, so a
     * postValue from notifyContent shows here only after the main thread applies it, and the list
     * is empty before prepare or after clear.
     */
    private val _effects: List<TimedEffect>
        get() = _contentData.value?.timelineEffects ?: emptyList()

    private val _selectedEffect: TimedEffect?
        get() = _selectedEffectData.value

    /**
     * Entry for no visual effect, placed first in the visual picker; its preview Uri is Uri.EMPTY,
     * which is also what findCheckedEffectUri falls back to for visuals when not replacing.
     */
    private val normalVisualEffect = Effect(
        context.getString(R.string.effect_none),
        2001,
        previewUri = Uri.EMPTY
    )

    /**
     * First entry of the mask picker, prepended by MaskObserver to every mask list it builds.
     */
    private val normalMaskEffect = Effect(
        context.getString(R.string.effect_none),
        1001
    )

    /**
     * First entry of the color picker, placed before the LUT-based effects in
     * notifyColorEffectsChanges.
     */
    private val normalColorEffect = Effect(
        context.getString(R.string.effect_normal),
        1000
    )

    /**
     * First entry of the transition picker, built from the empty transition provider.
     */
    private val normalTransitionEffect = EmptyTransitionEffectProvider()
        .toEffect(context)

    /**
     * Built on first use: the empty visual first, then one entry per visual provider that uses its
     * icon resource Uri as both effect and preview Uri, which is what notifyVisualEffectChanges
     * matches the checked Uri against. NONE mode does no locking, so the first read must come from
     * a single thread.
     */
    private val visualEffects by lazy(LazyThreadSafetyMode.NONE) {
        listOf(normalVisualEffect) + editorEffects.visual.map { provider ->
            val previewUri = context.buildResourceUri(provider.iconRes)
            Effect(
                context.getString(provider.nameRes),
                2001,
                effectUri = previewUri,
                previewUri = previewUri,
                provider = provider,
                iconColorFilter = provider.colorRes
            )
        }
    }

    /**
     * The empty transition first, then one entry per configured transition provider, all converted
     * through toEffect.
     */
    private val transitionEffects by lazy(LazyThreadSafetyMode.NONE) {
        listOf(normalTransitionEffect) + editorEffects.transitions.map { provider ->
            provider.toEffect(context)
        }
    }

    /**
     * Single observer for AR mask data; it keeps the Uri to mark as checked for when a mask list
     * arrives.
     */
    private val maskObserver = MaskObserver()

    /**
     * Holds the music effects of the last notifyContent call; as a StateFlow it replays only the
     * latest list to a new collector.
     */
    private val _musicEffectsFlow = MutableStateFlow(emptyList<EditorMusicEffect>())
    val musicEffectsFlow: Flow<List<EditorMusicEffect>>
        get() = _musicEffectsFlow

    /* Serializable data of effects */
    private var sessionV2 = emptySessionV2
    /**
     * Music and object effects in the form writeChanges serializes. They are not rebuilt from the
     * timeline, so every edit must update them before a saving notifyContent runs.
     */
    private val sessionMusicEffects = mutableListOf<MusicEffect>()
    private val sessionObjectEffects = mutableListOf<ObjectEffect>()

    /* Effects used for playback */
    private val playbackEffects: Effects = Effects()

    /**
     * Restores a session: music effects go to the session list, and visual and speed effects go to
     * the player. The combined list is published without being written back, because it came from
     * the session. Returns that list, which prepareHeavyEffects takes later as its restored
     * effects.
     */
    fun prepare(
        session: EditorSessionV2,
        durationHelper: DurationHelper,
        preferredVideoSize: Size,
        supportsAudioBrowser: Boolean
    ): List<TimedEffect> {
        SdkLogger.debug(TAG, "Prepare")
        sessionV2 = session
        this.supportsAudioBrowser = supportsAudioBrowser
        aspectsProvider.setBundle(v2Bundle)
        val musicEffects = sessionV2.editorEffectsParams.musics.toEditorMusicEffect(editorEffects)
        sessionMusicEffects.replaceWith(musicEffects)
        val visualEffects = sessionV2.editorEffectsParams.visuals.asTimedEffectList(
            context,
            editorEffects,
            durationHelper,
            preferredVideoSize,
            sessionHelper.getBlurEffects()
        )
        val list = musicEffects + visualEffects
        // Must run before notifyContent, which reads EditorV2Processor.durationHelper and
        // timelineCount.
        EditorV2Processor.setup(
            helper = durationHelper,
            maxRestoredTimelineIndex = list.maxTimelineIndex()
        )
        // Cleared first so that calling prepare again does not stack the restored visual and speed
        // effects twice.
        playbackEffects.clear()
        // Only typed effects reach the player; music effects stay in sessionMusicEffects.
        playbackEffects.put(visualEffects.filterIsInstance<TypedTimedEffect<*>>())
        // saveToSession is false because the content equals what was just loaded.
        notifyContent(list, immediately = true, saveToSession = false)
        return list
    }

    fun updateSessionVideoPlaylist(playlist: VideoPlaylist) {
        SdkLogger.debugInternal(TAG, "updateSessionVideoPlaylist")
        // Only the playlist is replaced in the in-memory session, and then the whole session is
        // written.
        sessionV2 = sessionV2.copy(playlist = playlist.asSerializableVideoPlaylist())
        saveChanges()
    }

    /**
     * Second restore step after prepare. Stickers, texts and blurs are rebuilt from the session,
     * given player drawables and published on Main. Each restored music effect then gets its wave
     * data. Work outside the withContext blocks runs on the caller's dispatcher.
     */
    suspend fun prepareHeavyEffects(
        restoredEffects: List<TimedEffect>,
        preferredVideoSize: Size
    ) {
        SdkLogger.debug(TAG, "Prepare heavy effects")
        val timeStart = SystemClock.elapsedRealtime()
        val objectEffects = sessionV2.editorEffectsParams.objects.asObjectEffectList(
            sessionHelper,
            preferredVideoSize
        )
        // The session list is replaced rather than appended, so a repeated call does not duplicate
        // the objects.
        sessionObjectEffects.replaceWith(objectEffects)
        if (objectEffects.isNotEmpty()) {
            sessionObjectEffects.forEach { objectEffect ->
                val visualTypedEffect = when (objectEffect) {
                    is ObjectEffect.StickerEffect -> {
                        // Sticker drawables keep the object's own uuid, while text drawables get a
                        // random one; both pass the object's stableUuid as previousUuid.
                        EditorV2Processor.createNewVisualTypedEffect(
                            drawable = VideoEffectsHelper.createGifEffect(
                                customUuid = objectEffect.uuid.uuid,
                                uri = objectEffect.uri,
                                params = objectEffect.createRectParams()
                            ),
                            startMs = objectEffect.startOnTimelineMs.toInt(),
                            durationMs = objectEffect.effectDurationMs.toInt(),
                            previousUuid = objectEffect.stableUuid
                        )
                    }
                    is ObjectEffect.TextEffect -> {
                        EditorV2Processor.createNewVisualTypedEffect(
                            drawable = VideoEffectsHelper.createTextEffect(
                                customUuid = UUID.randomUUID(),
                                bitmap = objectEffect.bitmap,
                                params = objectEffect.createRectParams()
                            ),
                            startMs = objectEffect.startOnTimelineMs.toInt(),
                            durationMs = objectEffect.effectDurationMs.toInt(),
                            previousUuid = objectEffect.stableUuid
                        )
                    }
                    is ObjectEffect.BlurEffect -> {
                        createPixelationVisualTypedEffect(objectEffect, EditorV2Processor.durationHelper)
                    }
                    else -> null
                }
                visualTypedEffect?.let {
                    // replace = true first drops any drawable stored under the same stable uuid,
                    // so restoring again leaves one drawable per object.
                    addPlaybackEffect(effect = it, replace = true)
                }
            }
            withContext(Dispatchers.Main) {
                // setValue must run on the main thread, hence the switch; nothing is saved, since
                // the objects came from the session.
                notifyContent(getEffects(true, objectEffects), immediately = true, saveToSession = false)
            }
        }
        // Wave data is extracted one music effect at a time, and each result is merged into the
        // timeline on Main.
        restoredEffects.filterIsInstance<EditorMusicEffect>().forEach { effect ->
            val musicEffect = appendSoundWave(effect)
            // updateList republishes, and so saves, only when the merged list differs from the
            // current one.
            withContext(Dispatchers.Main) { updateList(listOf(musicEffect)) }
        }
        arEffectsHandler.prepareData()
        SdkLogger.debugInternal(
            TAG,
            "Heavy effects prepared = ${SystemClock.elapsedRealtime() - timeStart} ms"
        )
    }

    /**
     * Prepare all data for export operation.
     */
    fun getExportBundle(): ExportBundle {
        // Each music entry is cast to EditorMusicEffect before copying; the volume comes from the
        // session params, not from the effects.
        return ExportBundle(
            musicEffects = sessionMusicEffects.map { (it as EditorMusicEffect).copy() },
            playbackEffects = playbackEffects.deepCopy(),
            videoVolume = getVideoVolume()
        )
    }

    /**
     * Any entry with the same uuid is dropped from the player and session lists, then the effect
     * is registered again according to its type. It is appended to the timeline without predefined
     * entries, published at once and selected. Effects of other types only reach the timeline.
     */
    fun setEffect(effect: TimedEffect) {
        SdkLogger.debug(TAG, "Set effect = ${effect.debugPretty()}")
        val effectId = effect.uuid.uuid
        removeEffectFromInternalListsByUuid(effectId)
        // Back into its own list, so that the player and the session have it again too.
        when (effect) {
            is TypedTimedEffect<*> -> addPlaybackEffect(effect)
            is EditorMusicEffect -> addMusicEffect(effect)
            is ObjectEffect -> sessionObjectEffects.add(effect)
            else -> Unit
        }
        val list = getEffects(true) + listOf(effect)
        notifyContent(list, immediately = true)
        selectEffect(effect)
    }

    fun addPixelation(
        type: ObjectEffect.BlurEffect.ShapeType,
        playbackParams: EffectPlaybackParams,
        preferredVideoSize: Size
    ): ObjectEffect.BlurEffect {
        // Duration comes from the playback params' effect window, e.g. 1000 to 4000 gives 3000 ms.
        // The existing blur effects are passed in, and the size is the blur_effect_size_v2
        // dimension in pixels.
        val effect = createPixelationEffect(
            type = type,
            context = context,
            startOnTimelinePosition = playbackParams.startPlaybackPositionMs,
            videoSize = preferredVideoSize,
            timelineIndex = playbackParams.timelineIndex,
            effectDuration = (playbackParams.endEffectPositionMs - playbackParams.startEffectPositionMs).toLong(),
            otherBlurEffects = getEffects().filterIsInstance<ObjectEffect.BlurEffect>(),
            size = context.resources.getDimensionPixelSize(R.dimen.blur_effect_size_v2)
        )
        sessionObjectEffects.add(effect)
        addPlaybackEffect(
            createPixelationVisualTypedEffect(effect, EditorV2Processor.durationHelper), replace = false
        )
        // The rest of the list goes through unselectBlurEffects before the new blur is appended
        // and selected.
        notifyContent(getEffects(true).unselectBlurEffects() + listOf(effect), immediately = true)
        selectEffect(effect)
        return effect
    }

    /**
     * Adds a voice-over to the session list and posts the timeline; unlike addAudioTrack, it does
     * not select the new effect.
     */
    fun addVoiceOver(effect: EditorMusicEffect) {
        SdkLogger.debug(TAG, "addVoiceOver = $effect")
        addMusicEffect(effect)
        notifyContent(content = getEffects(true, listOf(effect)), immediately = false)
    }

    /**
     * Builds a music effect at the player position on the given timeline row, with its length from
     * EditorV2Processor.calculateAudioEffectDuration based on the track length, player position
     * and current effects. Returns null when that length is under the minimum. The timeline list
     * is read once at the start, and the new effect is appended to that snapshot.
     */
    suspend fun addAudioTrack(
        track: TrackData,
        timelineIndex: Int,
        playerPositionMs: Long,
        replace: Boolean
    ): TimedEffect? {
        SdkLogger.debug(TAG, "Add audio index = $timelineIndex, replace = $replace, track = $track")
        val effects = getEffects(true)
        val trackDurationMs = musicDataExtractor.extractDurationMs(track.localUri)
        val similarEffect = effects.find { it.uuid.uuid == track.id }
        // A track whose id is already used by an effect on the timeline gets a random uuid, so the
        // two effects never share one; the first use keeps the track id.
        val cloneId = if (similarEffect != null) UUID.randomUUID() else track.id
        val effectDuration = EditorV2Processor.calculateAudioEffectDuration(
            effects = getEffects(),
            timelineIndex = timelineIndex,
            selectedEffectUuid = _selectedEffect?.uuid,
            playerPositionMs = playerPositionMs,
            totalAudioDurationMs = trackDurationMs
        )
        if (effectDuration < MIN_EFFECT_DURATION_TO_ADD_V2) {
            SdkLogger.warning(
                TAG,
                "Cannot add music effect: available duration is too short!"
            )
            return null
        }
        // The speed-free duration starts equal to the effect duration, the volume starts at full,
        // and there is no fade or equalizer.
        val musicEffect = EditorMusicEffect(
            uuid = ParcelUuid(cloneId),
            sourceUri = track.localUri,
            effectDurationMs = effectDuration,
            startOnSourceMs = track.fromMs,
            startOnTimelineMs = playerPositionMs,
            volume = 1f,
            timelineIndex = timelineIndex,
            playUri = track.localUri,
            sourceDurationMs = trackDurationMs,
            equalizerEffect = null,
            fadeEffect = FadeEffect.EMPTY,
            sourceTitle = track.title,
            normalSpeedEffectDurationMs = effectDuration,
            waveData = null,
            type = MusicEffectType.TRACK,
            sourceArtist = track.artist
        )
        // Wave data is extracted before the switch to Main, so the effect that is stored and
        // published already carries it.
        val effect = appendSoundWave(musicEffect)
        // The session list, content and selection change together on Main, because notifyContent
        // with immediately uses setValue.
        withContext(CoroutineDispatcherProvider.main) {
            addMusicEffect(effect)
            notifyContent(effects + listOf(effect), immediately = true)
            selectEffect(effect)
        }
        return effect
    }

    fun addText(
        playbackParams: EffectPlaybackParams,
        bitmap: Bitmap,
        params: TextOnVideoAppearanceParams,
        scale: Float,
        preferredVideoSize: Size
    ): ObjectEffect.TextEffect {
        SdkLogger.debug(TAG, "addText = ${params.text}, scale = $scale")
        // Coordinates come from the bitmap's pixel size, the preferred video size and the scale.
        val coordinateParams = getCenterEffectCoordinatesParams(
            effectWidth = bitmap.width,
            effectHeight = bitmap.height,
            preferredVideoSize = preferredVideoSize,
            scale = scale,
        )
        // One uuid is shared by the object effect, the drawable and the saved bitmap's file name.
        val id = ParcelUuid(UUID.randomUUID())
        val rectParams = RectParams()
        val durationMs = playbackParams.endEffectPositionMs - playbackParams.startEffectPositionMs
        val effect = ObjectEffect.TextEffect(
            uuid = id,
            bitmap = bitmap,
            startOnTimelineMs = playbackParams.startEffectPositionMs.toLong(),
            coordinatesParams = coordinateParams,
            appearanceParams = params,
            timelineIndex = playbackParams.timelineIndex,
            effectDurationMs = durationMs.toLong()
        )
        // The drawable's rect is filled from the same coordinates as the object effect, with a new
        // identity Matrix.
        rectParams.setCoordinates(
            coordinateParams.x,
            coordinateParams.y,
            coordinateParams.width,
            coordinateParams.height,
            coordinateParams.scale,
            coordinateParams.rotation,
            Matrix()
        )
        val textEffect = VideoEffectsHelper.createTextEffect(id.uuid, bitmap, rectParams)
        val visualTypedEffect = EditorV2Processor.createNewVisualTypedEffect(
            drawable = textEffect,
            startMs = playbackParams.startEffectPositionMs,
            durationMs = durationMs
        )
        addPlaybackEffect(visualTypedEffect, replace = false)
        sessionObjectEffects.add(effect)
        saveTextBitmap(effect.uuid, effect.bitmap, overwrite = true)
        val content = getEffects(true, listOf(effect))
        // The update is posted, so a getEffects call right after this may not yet contain the
        // text.
        notifyContent(content, immediately = false)
        selectEffect(effect)
        return effect
    }

    /**
     * Writes the current session to disk.
     */
    fun saveChanges() {
        SdkLogger.debug(TAG, "saveChanges")
        // Writes sessionV2 as it stands. Changes that exist only in the session lists reach
        // sessionV2 through writeChanges, not through this method.
        sessionHelper.writeSession(sessionV2)
    }

    /** The session's aspect; a new one is written to the session at once. */
    var aspectSettings: AspectSettings
        get() = sessionV2.aspectSettings
        set(value) {
            sessionV2 = sessionV2.copy(aspectSettings = value)
            saveChanges()
        }

    /**
     * Resets every store to empty and clears the selection. The empty session gets volume 1, but
     * nothing is written to disk here.
     */
    fun clear() {
        SdkLogger.debug(TAG, "Clear")
        checkableListEffectData.value = null
        aspectSettingsData.value = null
        _contentData.value = null
        playbackEffects.clear()
        sessionMusicEffects.clear()
        sessionObjectEffects.clear()
        sessionV2 = emptySessionV2
        setVideoVolume(1f)
        selectEffect(null)
    }

    /**
     * Changes only the in-memory session; the value reaches disk with the next saveChanges or
     * saving notifyContent.
     */
    fun setVideoVolume(value: Float) {
        SdkLogger.debug(TAG, "Set video volume = $value")
        sessionV2 = sessionV2.copy(
            editorEffectsParams = sessionV2.editorEffectsParams.copy(
                videoVolume = value
            )
        )
    }

    fun getVideoVolume(): Float {
        return sessionV2.editorEffectsParams.videoVolume
    }

    fun getAdditionalVolume(): Float {
        return sessionV2.editorEffectsParams.additionalSourceVolume
    }

    /**
     * Asks the processor for a predefined effect to refresh against the given records; when the
     * processor returns null, nothing changes.
     */
    fun invalidatePredefinedEffects(records: List<VideoRecordRange>) {
        val effect =
            EditorV2Processor.invalidatePredefinedEffect(videos = records, effects = getEffects())
                ?: return
        updateEffect(effect)
    }

    /**
     * Reads amplitude data from playUri and returns a copy that carries it; the original effect is
     * not changed. The time taken is logged.
     */
    suspend fun appendSoundWave(original: EditorMusicEffect): EditorMusicEffect {
        val time = SystemClock.elapsedRealtime()
        val rawData = musicDataExtractor.extractRawData(
            uri = original.playUri,
            extractAmplitudes = true
        )
        val result = original.copy(waveData = rawData)
        val elapsedTime = SystemClock.elapsedRealtime() - time
        SdkLogger.debug(TAG, "appendSoundWave time = $elapsedTime")
        return result
    }

    fun getCaptionsLanguage(): CaptionsLanguage {
        // Falls back to English when the session holds no saved language.
        return sessionHelper.deserializeCaptionsLanguage() ?: CaptionsLanguage.ENGLISH
    }

    fun clearLastCaptionsFiles() {
        SdkLogger.debug(TAG, "Clear last caption files")
        sessionHelper.clearFiles(CaptionsFileFilter)
    }

    fun updateEffectCoordinates(
        effect: TimedEffect,
        coordinatesParams: ObjectEffectCoordinatesParams
    ) {
        // Moving one caption moves every caption: this caption's current coordinates are the
        // reference for recalculating all of them. Any other effect is updated on its own, with
        // highlight off so the selection is not touched.
        if (effect.isCaptionEffect())
            updateCaptionsCoordinates(
                (effect as ObjectEffect.TextEffect).coordinatesParams,
                coordinatesParams
            ) else {
            val objectEffect = updateCoordinatesParams(effect, coordinatesParams)
            objectEffect?.let { updateEffect(it, highlight = false) }
        }
    }

    /**
     * Read from a deepCopy of the player effects, not from the live speed stack.
     */
    fun getSpeedEffects(): Stack<SpeedTimedEffect> {
        return playbackEffects.deepCopy().speedStack
    }

    /**
     * With the flag set, returns copies at volume 0 and drops any entry that is not an
     * EditorMusicEffect. Without it, returns the session list object itself, so later edits show
     * through it.
     */
    fun muteAudio(flag: Boolean): List<MusicEffect> {
        SdkLogger.debug(TAG, "muteAudio = $flag")
        return if (flag) sessionMusicEffects.mapNotNull { (it as? EditorMusicEffect)?.copy(volume = 0f) }
        else {
            sessionMusicEffects
        }
    }

    /**
     * Removes every caption from the timeline, then re-adds the given originals.
     */
    fun discardCaptionChanges(originals: List<ObjectEffect.TextEffect>) {
        SdkLogger.debugInternal(TAG, "discardCaptionChanges")
        removeCaptions()
        addCaptions(originals)
    }

    /**
     * Playback effects, bitmaps and session entries are added per caption, then content is posted.
     */
    fun addCaptions(captions: List<ObjectEffect.TextEffect>) {
        SdkLogger.debug(TAG, "Add captions count = ${captions.size}")
        captions.forEach { effect ->
            val rectParams = RectParams()
            rectParams.setCoordinates(
                effect.coordinatesParams.x,
                effect.coordinatesParams.y,
                effect.coordinatesParams.width,
                effect.coordinatesParams.height,
                effect.coordinatesParams.scale,
                effect.coordinatesParams.rotation,
                Matrix()
            )
            // The drawable reuses the caption's uuid, so removing by that uuid also removes its
            // drawable.
            val textEffect =
                VideoEffectsHelper.createTextEffect(effect.uuid.uuid, effect.bitmap, rectParams)
            val visualTypedEffect = EditorV2Processor.createNewVisualTypedEffect(
                drawable = textEffect,
                startMs = effect.startOnTimelineMs.toInt(),
                durationMs = effect.effectDurationMs.toInt()
            )
            addPlaybackEffect(visualTypedEffect, replace = false)
            saveTextBitmap(effect.uuid, effect.bitmap, overwrite = true)
            sessionObjectEffects.add(effect)
        }
        // One posted update covers the whole batch; a getEffects call right after may still lack
        // the captions.
        notifyContent(getEffects(true, captions), immediately = false)
    }

    /**
     * The internal entries are removed first, then the timeline is updated and caption files are
     * cleared.
     */
    fun removeCaptions() {
        SdkLogger.debug(TAG, "Remove captions")
        // Captions are found with isCaptionEffect in the timeline list without predefined entries.
        val list = getEffects(true)
        val captions = list.filter { it.isCaptionEffect() }
        val newList = list.filterNot { it.isCaptionEffect() }
        removeEffectsFromList(captions.map { it.uuid.uuid })
        notifyContent(newList, immediately = true)
        // Caption files matching CaptionsFileFilter are cleared last, after the timeline no longer
        // holds captions.
        clearLastCaptionsFiles()
    }

    fun updateCaptions(newEffects: List<ObjectEffect.TextEffect>) {
        SdkLogger.debug(TAG, "Update captions new count = ${newEffects.size}")
        // Each update reads the content that the one before it set, so none may wait to be posted.
        newEffects.forEach { updateEffect(it, immediately = true) }
    }

    /**
     * Saves the sticker buffer as a gif, builds a centered sticker over the effect window, then
     * publishes and selects it. It then waits for the high-resolution load. Returns null, with
     * nothing added, when the gif cannot be saved.
     */
    suspend fun addSticker(
        playbackParams: EffectPlaybackParams,
        params: StickerEffectCreationParams,
        preferredVideoSize: Size
    ): ObjectEffect.StickerEffect? {
        SdkLogger.debug(TAG, "Add sticker effect = ${params.id}")
        val coordinateParams = getCenterEffectCoordinatesParams(
            effectWidth = params.width,
            effectHeight = params.height,
            preferredVideoSize = preferredVideoSize
        )
        val rectParams = RectParams()
        val uuid = UUID.randomUUID()
        // The gif's file name is the new uuid, which the drawable and the effect share.
        val gifUri = saveGif(uuid.toString(), params.stickerBuffer)
        if (gifUri == null) {
            SdkLogger.warning(TAG, "Cannot save gif with $uuid")
            return null
        }
        val gifEffect = VideoEffectsHelper.createGifEffect(
            customUuid = uuid,
            uri = gifUri,
            params = rectParams
        )
        val durationMs = playbackParams.endEffectPositionMs - playbackParams.startEffectPositionMs
        val effect = ObjectEffect.StickerEffect(
            uuid = ParcelUuid(uuid),
            startOnTimelineMs = playbackParams.startEffectPositionMs.toLong(),
            coordinatesParams = coordinateParams,
            uri = gifUri,
            isHiRes = false,
            timelineIndex = playbackParams.timelineIndex,
            effectDurationMs = durationMs.toLong(),
            hiResUrl = params.hiResUrl,
            title = params.title
        )
        sessionObjectEffects.add(effect)
        rectParams.setCoordinates(
            coordinateParams.x,
            coordinateParams.y,
            coordinateParams.width,
            coordinateParams.height,
            coordinateParams.scale,
            coordinateParams.rotation,
            Matrix()
        )
        val vEffect = EditorV2Processor.createNewVisualTypedEffect(
            drawable = gifEffect,
            startMs = playbackParams.startEffectPositionMs,
            durationMs = durationMs
        )
        addPlaybackEffect(vEffect, replace = false)
        val list = getEffects(true, listOf(effect))
        notifyContent(list, immediately = false)
        selectEffect(effect)
        // Suspends until the high-resolution step finishes; a StickerLoadingException is logged
        // there and does not fail this call.
        loadHighResolutionSticker(ParcelUuid(uuid), gifUri, params.hiResUrl)
        return effect
    }

    /**
     * Swaps the selected sticker for a new gif at the same position, scale and rotation, with
     * width and height from params. The new effect gets a new uuid, the old start and the given
     * duration. Returns null when no sticker is selected or the gif cannot be saved.
     */
    suspend fun replaceSticker(
        params: StickerEffectCreationParams,
        newEffectDurationMs: Int
    ): ObjectEffect.StickerEffect? {
        SdkLogger.debug(TAG, "replaceGif = ${params.id}")
        val initialEffect = (_selectedEffect as? ObjectEffect.StickerEffect) ?: run {
            SdkLogger.warning(
                TAG,
                "Cannot replace gif: git not selected!"
            )
            return null
        }
        val guid = UUID.randomUUID()
        val gifUri = saveGif(guid.toString(), params.stickerBuffer)
        if (gifUri == null) {
            SdkLogger.warning(TAG, "Cannot save gif = ${params.id}")
            return null
        }
        val rectParams = RectParams()
        rectParams.setCoordinates(
            initialEffect.coordinatesParams.x,
            initialEffect.coordinatesParams.y,
            params.width.toFloat(),
            params.height.toFloat(),
            initialEffect.coordinatesParams.scale,
            initialEffect.coordinatesParams.rotation,
            Matrix()
        )
        val gifEffect = VideoEffectsHelper.createGifEffect(
            customUuid = guid,
            uri = gifUri,
            params = rectParams
        )
        // The copy keeps the old sticker's start and timeline index.
        val effect = initialEffect.copy(
            uuid = ParcelUuid(guid),
            uri = gifUri,
            isHiRes = false,
            title = params.title,
            hiResUrl = params.hiResUrl,
            coordinatesParams = initialEffect.coordinatesParams.copy(
                width = params.width.toFloat(),
                height = params.height.toFloat()
            )
        )
        // The old sticker leaves the player and session lists by stable uuid before the new one is
        // added.
        removeEffectFromInternalListsByUuid(uuid = initialEffect.stableUuid.uuid)
        sessionObjectEffects.add(effect)
        val visualTypedEffect = EditorV2Processor.createNewVisualTypedEffect(
            drawable = gifEffect,
            startMs = initialEffect.startOnTimelineMs.toInt(),
            durationMs = newEffectDurationMs
        )
        addPlaybackEffect(visualTypedEffect, false)
        // The timeline drops the old sticker by stable uuid and appends the new one at the end.
        val list = getEffects(true).filter { it.stableUuid.uuid != initialEffect.stableUuid.uuid }
        notifyContent(list + listOf(effect), immediately = false)
        selectEffect(effect)
        loadHighResolutionSticker(ParcelUuid(guid), gifUri, params.hiResUrl)
        return effect
    }

    fun loadAspectSettings(current: AspectSettings?) {
        // Posted, so this can be called from any thread.
        aspectSettingsData.postValue(getCheckedAspectsSettings(current))
    }

    fun loadByType(type: EffectType, replace: Boolean) {
        // The checked Uri is resolved first; the four picker types each refresh their list with
        // it, and any other type does nothing.
        val checkedUri = findCheckedEffectUri(type, replace)
        SdkLogger.debug(TAG, "Load by type = $type, replace = $replace, checkedUri = $checkedUri")
        when (type) {
            EffectType.VISUAL -> notifyVisualEffectChanges(checkedUri)
            EffectType.MASKS -> notifyMaskEffectChanges(checkedUri)
            EffectType.COLORS -> notifyColorEffectsChanges(checkedUri)
            EffectType.TRANSITIONS -> notifyTransitionEffectChanges(checkedUri)
            else -> {
                // ignore other types
            }
        }
    }

    fun closeMaskEffects() {
        // Undoes the observeForever call in notifyMaskEffectChanges; without this the observer
        // stays registered.
        arEffectsHandler.arMasksData.removeObserver(maskObserver)
    }

    /**
     * Rolls the selection back to previous. When both are set and differ, a visual previous
     * replaces the selected effect on the timeline and in the player. When nothing is selected, a
     * visual previous is re-added only if the player lacks its drawable. When previous is null,
     * the selected effect is removed. The same uuid on both means no change.
     */
    fun discardEffect(previous: TimedEffect?) {
        val selected = _selectedEffect
        SdkLogger.debugInternal(
            TAG,
            "Discard effect: previous = ${previous?.debugPretty()}, selected = ${selected?.debugPretty()}"
        )
        if (previous != null && selected != null) {
            if (previous.uuid == selected.uuid) {
                SdkLogger.debug(TAG, "Discard effect: no changes")
            } else {
                if (previous is VisualTimedEffect) {
                    val currentStableUuid = selected.stableUuid
                    // The selected effect is dropped and indexes renumbered before previous is put
                    // back, and previous is added only if the list lacks it.
                    val list = getEffects(true).filter { it.stableUuid != currentStableUuid }.invalidateTimelineIndexes().toMutableList()
                    if (list.none { it.stableUuid == previous.stableUuid }) list.add(previous)
                    addPlaybackEffect(previous, replace = true)
                    // Only timeline-attached effects are published, and predefined entries are
                    // forbidden.
                    notifyContent(
                        list.filter { it.attachToTimeline },
                        immediately = true,
                        forbidPredefined = true
                    )
                    selectEffect(previous)
                } else {
                    SdkLogger.warning(TAG, "Cannot restore previous effect: unknown type")
                }
            }
        } else if (selected == null) {
            // A null or non-visual previous leaves nothing to restore.
            val emptyTypedEffect = previous as? VisualTimedEffect ?: return
            val playbackEffect = playbackEffects.getEffect(emptyTypedEffect.stableUuid.uuid)
            if (playbackEffect == null) {
                addPlaybackEffect(emptyTypedEffect, replace = false)
                notifyContent(getEffects(true, listOf(emptyTypedEffect)), immediately = false)
                selectEffect(emptyTypedEffect)
            }
        } else {
            SdkLogger.debug(TAG, "Discard selected = ${selected.debugPretty()}")
            removeEffect(selected)
        }
    }

    /**
     * Confirms the selected effect. A visual one is rebuilt from its own fields, swapped into the
     * player and the timeline, then returned and selected. Any other type returns null and clears
     * the selection. Returns null with no change when nothing is selected or editableEffect has
     * the selected uuid.
     */
    fun applyEffect(editableEffect: TimedEffect?): TimedEffect? {
        val selected = _selectedEffect
        if (selected == null || selected.uuid == editableEffect?.uuid) {
            SdkLogger.debugInternal(
                TAG,
                "Cannot apply effect: the same or unknown effect"
            )
            return null
        }
        // An editable effect with another stable uuid is removed from the player and session lists
        // here, and from the timeline list below.
        if (editableEffect != null){
            if(editableEffect.stableUuid != selected.stableUuid) {
                removeEffectFromInternalListsByUuid(editableEffect.stableUuid.uuid)
            }
        }

        SdkLogger.debug(TAG, "applyEffect = ${selected.debugPretty()}")
        val appliedEffect = if (selected is VisualTimedEffect) {
            val updated = selected.let { effect ->
                VisualTimedEffect(
                    effectDrawable = effect.drawable,
                    startTimeBundle = TimeBundle(
                        window = effect.startWindow,
                        time = effect.startTime
                    ),
                    endTimeBundle = TimeBundle(
                        window = effect.endWindow,
                        time = effect.endTime
                    ),
                    startTotal = effect.startTotal,
                    endTotal = effect.endTotal,
                    tIndex = effect.timelineIndex,
                    // draw type 8 is a transition
                    showOnTimeline = effect.drawable.type != 8,
                    uri = effect.uri,
                    name = effect.name,
                    v2Uuid = effect.v2Uuid
                )
            }
            addPlaybackEffect(updated as TypedTimedEffect<*>, replace = true)
            // editableEffect is dropped from the list, and updated takes the slot of the entry
            // with its stable uuid, keeping its position. When no such entry exists, only the
            // player has changed and the content is not republished.
            val list = getEffects(true).filter { it.stableUuid != editableEffect?.stableUuid }.toMutableList()
            val index = list.indexOfFirst { it.stableUuid == updated.stableUuid }
            if (index >= 0) {
                list[index] = updated
                notifyContent(list, immediately = true)
            } else {
                SdkLogger.warning(
                    TAG,
                    "Cannot apply effect = ${updated.debugPretty()}: missing in the list"
                )
            }
            updated
        } else {
            null
        }
        selectEffect(appliedEffect)
        return appliedEffect
    }

    /**
     * Accepts only transition effects. The built effect goes to the player and timeline with
     * nothing replaced. When the processor builds nothing, nothing changes.
     */
    fun addTransition(effect: Effect, params: EffectPlaybackParams, size: Size) {
        // 2007 is the transition effect type
        if (effect.typeId != 2007) {
            SdkLogger.warning(TAG, "Cannot add: not a transition effect")
            return
        }
        val timed = EditorV2Processor.createTimedEffect(
            effect = effect,
            params = params,
            preferredVideoSize = size,
            editableEffect = null
        ) ?: return
        SdkLogger.debug(TAG, "addTransitionEffect = $effect, params = $params, timed = $timed")
        addCheckableEffect(timed, null)
    }

    /**
     * Previews an effect picked in a picker. It may first remove the selected effect, refreshes
     * the picker list for the effect's type, and builds a timed effect. That effect is then added
     * and selected. For a None or Normal pick, the removed effect is only dropped from the
     * timeline and the selection is cleared.
     */
    fun playEffect(
        effect: Effect,
        params: EffectPlaybackParams,
        videoSize: Size,
        editableEffect: TimedEffect?
    ) {
        val selected = _selectedEffect
        val selectedVisual = selected as? VisualTimedEffect
        val sameType =
            selectedVisual != null && selectedVisual.drawable != null && selectedVisual.drawable.type == drawTypeOf(effect.typeId)
        // && binds tighter than ||, so the selected effect is removed when it is a visual of the
        // same draw type that is not being edited, or whenever the picked effect has no effect
        // Uri. Example: selected visual A of the same draw type with editableEffect null means A
        // is removed, and later filtered from the list.
        val removePrevious = if (selected != null) {
            if (sameType && selected.stableUuid != editableEffect?.stableUuid || effect.effectUri.isNullOrEmpty())
                selected else null
        } else null
        if (removePrevious != null) {
            removeEffectFromInternalListsByUuid(removePrevious.stableUuid.uuid)
        }
        SdkLogger.debug(
            TAG,
            "Play effect = ${effect.debugPretty()}, params = $params, sameType = $sameType"
        )
        val timedEffect: TypedTimedEffect<*>?
        when (effect.typeId) {
            // color
            1000 -> {
                // The picker list is refreshed before the effect is built, even when nothing will
                // be added.
                notifyColorEffectsChanges(effect.effectUri)
                timedEffect = if (!effect.effectUri.isNullOrEmpty()) {
                    EditorV2Processor.createTimedEffect(
                        effect,
                        params,
                        videoSize,
                        editableEffect
                    )
                } else {
                    // the Normal effect has no Uri
                    null
                }
            }

            // mask
            1001 -> {
                notifyMaskEffectChanges(effect.effectUri)
                timedEffect = if (!effect.effectUri.isNullOrEmpty()) {
                    EditorV2Processor.createTimedEffect(
                        effect,
                        params,
                        videoSize,
                        editableEffect
                    )
                } else {
                    // the None effect has no Uri
                    null
                }
            }

            // visual
            2001 -> {
                notifyVisualEffectChanges(checked = effect.previewUri ?: Uri.EMPTY)
                timedEffect = if (!effect.previewUri.isNullOrEmpty()) {
                    EditorV2Processor.createTimedEffect(
                        effect,
                        params,
                        videoSize,
                        editableEffect
                    )
                } else {
                    // the None effect has no preview Uri
                    null
                }
            }

            // custom visual
            2002 -> {
                // Custom visuals refresh no picker list.
                timedEffect = if (effect.provider != null) {
                    EditorV2Processor.createTimedEffect(
                        effect,
                        params,
                        videoSize,
                        editableEffect
                    )
                } else {
                    // the None effect has no provider
                    null
                }
            }

            // transition
            2007 -> {
                notifyTransitionEffectChanges(effect.effectUri)
                timedEffect = if (effect.provider != null) {
                    EditorV2Processor.createTimedEffect(
                        effect,
                        params,
                        videoSize,
                        editableEffect
                    )
                } else {
                    // the None effect has no provider
                    null
                }
            }

            else -> {
                timedEffect = null
            }
        }
        // For a None pick that removed effect A, A is filtered out and the list is posted;
        // otherwise the list is reposted unchanged.
        if (timedEffect == null) {
            SdkLogger.debug(TAG, "Cannot play effect: None or Normal")
            val list = getEffects(true).filter { it.stableUuid.uuid != removePrevious?.stableUuid?.uuid }
            selectEffect(effect = null)
            notifyContent(content = list, immediately = false)
        } else {
            selectEffect(effect = timedEffect)
            // removePrevious is filtered out of the new list as well as out of the internal lists
            // above.
            addCheckableEffect(timedEffect, removePrevious)
        }
    }

    /**
     * Copies the current timeline. excludePredefined drops only AddAudioButtonEffect entries, and
     * additional is appended unfiltered at the end.
     */
    fun getEffects(excludePredefined: Boolean = false, additional: List<TimedEffect> = emptyList()): List<TimedEffect> {
        val list = _effects.toMutableList()
        val use = if (excludePredefined) list.filter { it !is AddAudioButtonEffect } else list
        return use + additional
    }

    /**
     * Removes the effect by stable uuid and renumbers timeline indexes. Every remaining effect is
     * registered again, so its new index reaches the player and session lists. The selection is
     * cleared if it held this effect.
     */
    fun removeEffect(effect: TimedEffect, fromReplace: Boolean = false) {
        SdkLogger.debug(TAG, "Delete effect = ${effect.debugPretty()}, fromReplace = $fromReplace")
        // Reads the full list, predefined entries included, before renumbering.
        val updated = getEffects().filter { it.stableUuid != effect.stableUuid }.invalidateTimelineIndexes()
        removeEffectFromInternalListsByUuid(effect.stableUuid.uuid)
        // Without this pass the player and session lists would keep the old indexes; types not
        // listed in the when are left as they are.
        updated.forEach {
            when (it) {
                is TypedTimedEffect<*> -> addPlaybackEffect(it, replace = true)
                is EditorMusicEffect -> updateMusicEffectInList(it)
                is ObjectEffect.TextEffect -> updateObjectEffectInList(it)
                is ObjectEffect.StickerEffect -> updateObjectEffectInList(it)
                is ObjectEffect.BlurEffect -> updateObjectEffectInList(it)
            }
        }
        val selected = _selectedEffect
        if (selected?.stableUuid == effect.stableUuid) {
            selectEffect(null)
        }
        // fromReplace stops predefined entries from being added back.
        notifyContent(updated, immediately = true, forbidPredefined = fromReplace)
    }

    /**
     * Returns the removed effect, or null with no change when nothing was selected.
     */
    fun removeSelectedEffect(fromReplace: Boolean = false): TimedEffect? {
        val selected = _selectedEffect
        SdkLogger.debugInternal(TAG, "Remove selected effect = ${selected?.debugPretty()}")
        return if (selected != null) {
            removeEffect(selected, fromReplace)
            selectEffect(null)
            selected
        } else {
            null
        }
    }

    /**
     * Deleted stable uuids leave the list and the player and session lists. Updates are merged
     * into what remains, and indexes are renumbered before publishing.
     */
    fun applyChanges(result: EditorV2Processor.EffectChangesResult) {
        getEffects(true)
            .filter { !result.delete.contains(it.stableUuid) }
            .let { remains ->
                removeEffectsFromList(result.delete.map { it.uuid })
                val newList = EditorV2Processor.mergeEffects(remains, result.update)
                notifyContent(newList.invalidateTimelineIndexes(), immediately = true)
            }
    }

    /**
     * Toggles the selection. A new effect is selected and true is returned. Passing null or the
     * already selected effect clears the selection and returns false, so selecting A twice leaves
     * nothing selected.
     */
    fun changeSelection(effect: TimedEffect?): Boolean {
        val changed: Boolean
        if (effect != null && _selectedEffect != effect) {
            selectEffect(effect)
            changed = true
        } else {
            selectEffect(null)
            changed = false
        }
        return changed
    }

    /**
     * setValue must be called on the main thread; pass immediately = false to post from elsewhere.
     */
    fun selectEffect(effect: TimedEffect?, immediately: Boolean = true) {
        SdkLogger.debug(TAG, "Select effect = ${effect?.debugPretty()}")
        if (immediately) _selectedEffectData.value = effect
        else _selectedEffectData.postValue(effect)
    }

    /**
     * Matches a visual effect by Uri and both window bounds, e.g. range [2, 3] needs start window
     * 2 and end window 3. With no match, the selection is cleared after the warning.
     */
    fun selectTransition(uri: Uri, windowRange: Range<Int>) {
        SdkLogger.debug(TAG, "Select transition by uri = $uri, window range = $windowRange")
        val effect = getEffects(true).find { effect ->
            val isChecked = (effect as? VisualTimedEffect)?.let { visual ->
                visual.uri == uri &&
                        visual.startTimeBundle.window == windowRange.lower &&
                        visual.endTimeBundle.window == windowRange.upper
            } ?: false
            isChecked
        }
        if (effect == null) {
            SdkLogger.warning(TAG, "Could not find and select transition!")
        }
        selectEffect(effect)
    }

    /**
     * Drops every draw-type-8 drawable from the player and the matching visual entries from the
     * timeline, then publishes at once.
     */
    fun removeTransitions() {
        SdkLogger.debug(TAG, "Remove transitions")
        // draw type 8 is a transition
        playbackEffects.removeVisualByType(8)
        val items = getEffects(true).mapNotNull { effect ->
            if (effect is VisualTimedEffect) {
                // transitions are dropped from the list
                if (effect.drawable.type == 8) null else effect
            } else effect
        }
        notifyContent(items, immediately = true)
    }

    /**
     * Only the first visual effect with this Uri is removed; if there is none, nothing changes.
     */
    fun removeEffectByUri(uri: Uri) {
        SdkLogger.debug(TAG, "Remove effect by uri = $uri")
        getEffects(true).find {
            it is VisualTimedEffect && it.uri == uri
        }?.let {
            removeEffect(it)
        }
    }

    fun containsCaptions(): Boolean {
        // Searches the full list, predefined entries included.
        val contains = getEffects().any { it.isCaptionEffect() }
        SdkLogger.debug(TAG, "Contains captions = $contains")
        return contains
    }

    /**
     * The Uri is stored before the download, so the next mask list the observer receives marks it
     * as checked.
     */
    suspend fun downloadEffect(effect: Effect, viewModelScope: CoroutineScope) {
        SdkLogger.debug(TAG, "Download effect = ${effect.debugPretty()}")
        maskObserver.effectUri = effect.effectUri
        arEffectsHandler.downloadEffect(effect.title, viewModelScope)
    }

    /**
     * Returns an edited copy of the caption with this uuid, holding the new text and segments from
     * splitLongText. The timeline is not changed here, and the result is null when no caption
     * matches.
     */
    fun updateCaption(data: CaptionsData, value: String): ObjectEffect.TextEffect? {
        return _effects.find { it is ObjectEffect.TextEffect && it.isCaptionEffect() && it.uuid.uuid == data.uuid }
            ?.let { effect ->
                (effect as ObjectEffect.TextEffect)
                    .copy(appearanceParams = effect.appearanceParams.copy(
                        text = value,
                        textSegments = splitLongText(value).toTextSegments()
                    ))
            }
    }

    /**
     * Replaces every timeline entry with the effect's stable uuid and updates its session entry
     * and player drawable. Publishes only when an entry matched. Blur effects are always published
     * at once and always selected. The selection is set directly for non-object effects and posted
     * for object effects.
     */
    fun updateEffect(
        effect: TimedEffect,
        saveToSession: Boolean = true,
        highlight: Boolean = true,
        immediately: Boolean = false
    ) {
        var isUpdated = false
        val params = EditorV2Processor.fromEffect(effect)
        val updated = getEffects().map {
            if (it.stableUuid == effect.stableUuid) {
                isUpdated = true
                // This work runs inside map, once per matching entry, so the session lists and the
                // bitmap file change before notifyContent saves.
                if (effect is ObjectEffect) {
                    updateObjectEffectInList(effect)
                }
                if (effect is EditorMusicEffect) {
                    updateMusicEffectInList(effect)
                }
                if (effect is ObjectEffect.TextEffect) {
                    saveTextBitmap(effect.uuid, effect.bitmap, overwrite = true)
                }
                // Blur drawables are rebuilt from the effect itself. Others are updated from the
                // drawable currently stored under the stable uuid, which can be null.
                val newTypedEffect = if (effect is ObjectEffect.BlurEffect) {
                    createPixelationVisualTypedEffect(effect, EditorV2Processor.durationHelper)
                } else {
                    EditorV2Processor.updateTypedEffect(
                        playbackEffects.getEffect(effect.stableUuid.uuid),
                        effect,
                        params
                    )
                }
                newTypedEffect?.let {
                    // Only visual results replace the player drawable; a result of any other type
                    // is not stored.
                    if (newTypedEffect is VisualTimedEffect) addPlaybackEffect(
                        it as TypedTimedEffect<*>,
                        replace = true
                    )
                }
                effect
            } else {
                it
            }
        }
        SdkLogger.debug(TAG, "Update effect result = $isUpdated, = ${effect.debugPretty()}")
        if (isUpdated) {
            notifyContent(
                updated,
                immediately = immediately || effect is ObjectEffect.BlurEffect,
                saveToSession = saveToSession
            )
        }
        // Runs even when no entry matched.
        if (highlight || effect is ObjectEffect.BlurEffect) {
            selectEffect(effect, immediately = effect !is ObjectEffect)
        }
    }

    private fun updateCaptionsCoordinates(
        originScaleCoordinatesParams: ObjectEffectCoordinatesParams,
        coordinatesParams: ObjectEffectCoordinatesParams
    ) {
        // Each caption's new coordinates come from its own values, the reference caption's old
        // coordinates and the new ones.
        val effects = getEffects().filter { it.isCaptionEffect() }.map { effect ->
            effect as ObjectEffect.TextEffect
            val newCoordinatesParams = ObjectEffectCoordinatesParams.recalculateEffectCoordinates(
                effect,
                originScaleCoordinatesParams,
                coordinatesParams
            )
            effect.copy(
                effect.uuid,
                effect.startOnTimelineMs,
                effect.effectDurationMs,
                effect.timelineIndex,
                newCoordinatesParams,
                System.currentTimeMillis()
            )
        }
        // updateCaptions publishes each caption at once, one after another.
        updateCaptions(effects)
    }

    /**
     * Updates the content with the given effects and notifies views.
     *
     * @param content effects to show
     * @param immediately Whether to use postValue(false) or setValue(true)
     * @param saveToSession whether to write the changes to the session
     * @param forbidPredefined whether predefined effects must not be added
     */
    internal fun notifyContent(
        content: List<TimedEffect>,
        immediately: Boolean,
        saveToSession: Boolean = true,
        forbidPredefined: Boolean = false
    ) {
        // handleEffects may add predefined entries unless forbidPredefined is set; everything
        // below works on its result.
        EditorV2Processor.handleEffects(
            content,
            supportsAudioBrowser = supportsAudioBrowser,
            context = context,
            forbidPredefined = forbidPredefined
        ).also {
            SdkLogger.debugInternal(
                TAG,
                "notifyContent: count = ${it.count()}, immediately = $immediately, ${it.debugPretty()}"
            )
            // The processor's timeline count is refreshed before it is read for the content.
            EditorV2Processor.invalidateTimelineCount(it)
            // tryEmit on a StateFlow always succeeds and replaces the previous list.
            _musicEffectsFlow.tryEmit(it.filterIsInstance<EditorMusicEffect>())
            // timelineCount is the larger of the list's highest index and the processor's count,
            // e.g. highest index 2 and count 4 give 4.
            val effectsContent = EditorV2EffectsContent(
                timelineEffects = it,
                timelineCount = maxOf(it.maxTimelineIndex(), EditorV2Processor.timelineCount),
                durationHelper = EditorV2Processor.durationHelper,
                playbackEffects = EditorV2Processor.preparePlaybackEffects(playbackEffects)
            )
            if (immediately) {
                _contentData.value = effectsContent
            } else {
                _contentData.postValue(effectsContent)
            }
            if (saveToSession) {
                // The visual and speed stacks of the prepared playback effects are persisted here.
                // Music and object effects are taken from the session lists, so those lists must
                // already hold the change.
                writeChanges(effectsContent.playbackEffects.visualStack + effectsContent.playbackEffects.speedStack)
            }
        }
    }

    /**
     * Writes changes back to session.
     */
    private fun writeChanges(timedPlaybackEffects: List<TypedTimedEffect<*>>) {
        SdkLogger.debug(TAG, "writeChanges")
        val playbackEffects = sessionV2.editorEffectsParams.copy(
            musics = sessionMusicEffects.asSerializableList(),
            visuals = timedPlaybackEffects.asSerializableList(),
            objects = sessionObjectEffects.asSerializableList(objectToFileManager)
        )
        // sessionV2 is replaced only after writeSession returns, so if the write throws, the
        // in-memory session stays as it was.
        val newSession = sessionV2.copy(editorEffectsParams = playbackEffects)
        sessionHelper.writeSession(newSession)
        sessionV2 = newSession
    }

    /**
     * Merges items into the current timeline and republishes only when the result differs, so an
     * unchanged merge writes nothing.
     */
    private fun updateList(items: List<TimedEffect>) {
        val updated = EditorV2Processor.mergeEffects(getEffects(), items)
        val current = getEffects()
        if (current != updated) {
            notifyContent(updated, immediately = true)
        }
    }

    private fun addCheckableEffect(
        effect: TypedTimedEffect<*>,
        previousPlayingEffect: TimedEffect?
    ) {
        SdkLogger.debugInternal(TAG, "Add checkable effect = ${effect.debugPretty()}")
        addPlaybackEffect(effect, replace = false)
        // Uses the timeline-attached entries without predefined ones, or the full list when none
        // are attached. It then appends the effect and removes the previously playing one by
        // stable uuid.
        val list = (getEffects(true).filter { it.attachToTimeline }.ifEmpty { getEffects() }
                + listOf(effect))
            .filterNot { it.stableUuid == previousPlayingEffect?.stableUuid }
        notifyContent(list, immediately = true)
    }

    /**
     * Adds music effect into list or replaces the one with the same uuid.
     */
    internal fun addMusicEffect(effect: EditorMusicEffect) {
        // Matched on the whole ParcelUuid: an existing entry is replaced in place, keeping its
        // order, and a new uuid is appended.
        val index = sessionMusicEffects.indexOfFirst { it.uuid == effect.uuid }
        if (index >= 0) {
            sessionMusicEffects[index] = effect
        } else {
            sessionMusicEffects.add(effect)
        }
    }

    private fun updateMusicEffectInList(effect: EditorMusicEffect): Boolean {
        // Matches by uuid or stable uuid; when nothing matches, it adds nothing and returns false.
        val index = sessionMusicEffects.indexOfFirst { it.uuid.uuid == effect.uuid.uuid || it.uuid == effect.stableUuid }
        if (index >= 0) {
            sessionMusicEffects[index] = effect
            return true
        }
        return false
    }

    /**
     * Replaces item on the same position.
     */
    private fun updateObjectEffectInList(effect: ObjectEffect): Boolean {
        // Same matching as for music; an object that is not present is not added.
        val index = sessionObjectEffects.indexOfFirst { it.uuid.uuid == effect.uuid.uuid || it.uuid == effect.stableUuid }
        if (index >= 0) {
            sessionObjectEffects[index] = effect
            return true
        }
        return false
    }

    private fun addPlaybackEffect(effect: TypedTimedEffect<*>, replace: Boolean = false) {
        SdkLogger.debugInternal(TAG, "addPlaybackEffect = ${effect.debugPretty()}, replace = $replace")
        // With replace, the drawable stored under the effect's stable uuid is removed first;
        // without it, nothing is removed.
        if (replace) playbackEffects.removeEffect(effect.stableUuid.uuid)
        // Visual effects go to the visual stack, speed effects to the speed stack.
        playbackEffects.put(listOf(effect))
    }

    // V1 related methods

    private fun notifyTransitionEffectChanges(checked: Uri) {
        // Transitions are marked by effect Uri and get no checked timeline effect.
        checkableListEffectData.value = CheckableEffectsBundle(
            effects = transitionEffects.toCheckable { checked == effectUri },
            title = context.getString(EffectType.TRANSITIONS.stringRes),
            checked = null
        )
    }

    private fun notifyColorEffectsChanges(checkedUri: Uri) {
        SdkLogger.debug(TAG, "notifyColorEffectsChanges checked = $checkedUri")
        // LUT entries come from the AR handler. An entry whose Uri fails to parse or parses to
        // Uri.EMPTY is skipped, and with no LUT data only the normal entry is listed.
        val implicitEffects = arEffectsHandler.checkableLutsData.value?.mapNotNull { checkableArEffect ->
            val uri = runCatching { Uri.parse(checkableArEffect.arEffect.uri) }.getOrDefault(Uri.EMPTY)
            if (uri == Uri.EMPTY) {
                null
            } else {
                Effect(
                    title = checkableArEffect.arEffect.name,
                    typeId = checkableArEffect.arEffect.typeId,
                    effectUri = uri,
                    previewUri = checkableArEffect.arEffect.preview?.let { Uri.parse(it) }
                )
            }
        } ?: emptyList()

        val notifiedEffects = listOf(normalColorEffect) + implicitEffects
        checkableListEffectData.value =
            CheckableEffectsBundle(
                effects = notifiedEffects.toCheckable(checkedUri),
                title = context.getString(EffectType.COLORS.stringRes),
                checked = findVisualCheckedEffect(checkedUri)
            )
    }

    /**
     * With replace, the selected visual effect's Uri is marked, falling back to the type's normal
     * entry; without replace, the normal entry is marked. Transitions always prefer the selected
     * Uri.
     */
    private fun findCheckedEffectUri(type: EffectType, replace: Boolean): Uri {
        val checkedUri = (_selectedEffect as? VisualTimedEffect)?.uri
        val realChecked = when (type) {
            EffectType.VISUAL -> if (replace) {
                checkedUri ?: normalVisualEffect.effectUri
            } else {
                normalVisualEffect.previewUri ?: Uri.EMPTY
            }
            EffectType.MASKS -> if (replace) {
                checkedUri ?: normalMaskEffect.effectUri
            } else {
                normalMaskEffect.effectUri
            }
            EffectType.COLORS -> if (replace) {
                checkedUri ?: normalColorEffect.effectUri
            } else {
                normalColorEffect.effectUri
            }
            EffectType.TRANSITIONS -> {
                checkedUri ?: normalTransitionEffect.effectUri
            }
            else -> Uri.EMPTY
        }
        return realChecked
    }

    private fun notifyVisualEffectChanges(checked: Uri) {
        checkableListEffectData.value =
            CheckableEffectsBundle(
                effects = visualEffects.toCheckable { checked == previewUri },
                title = context.getString(EffectType.VISUAL.stringRes),
                checked = findVisualCheckedEffect(checked)
            )
    }

    /**
     * The first call registers the observer, which builds the list when mask data arrives; later
     * calls re-mark the list already shown. If arMasksData has any observer, even a different one,
     * this observer is not added.
     */
    private fun notifyMaskEffectChanges(effectUri: Uri) {
        maskObserver.effectUri = effectUri
        if (!arEffectsHandler.arMasksData.hasObservers()) {
            arEffectsHandler.arMasksData.observeForever(maskObserver)
        } else {
            val notifiedEffects = checkableListEffectData.value?.items?.map { it.effect }.orEmpty()
            notifyMasks(effectUri, notifiedEffects)
        }
    }

    private fun notifyMasks(checkedUri: Uri, list: List<Effect>) {
        checkableListEffectData.value =
            CheckableEffectsBundle(
                effects = list.toCheckable(checkedUri),
                title = context.getString(EffectType.MASKS.stringRes),
                checked = findVisualCheckedEffect(checkedUri)
            )
    }

    /**
     * Searches the full timeline for a visual effect with this Uri; a miss logs a warning and
     * returns null.
     */
    private fun findVisualCheckedEffect(uri: Uri): TimedEffect? {
        return getEffects().find { (it as? VisualTimedEffect)?.uri == uri }.also {
            if (it == null) {
                SdkLogger.warning(TAG, "Cannot find visual effect by uri = $uri")
            }
        }
    }

    /**
     * Copies object effects with the new coordinates and a current currentTimeMillis argument, and
     * blur copies also refresh their mask bitmap. Other types give null, so
     * updateEffectCoordinates changes nothing for them.
     */
    private fun updateCoordinatesParams(
        effect: TimedEffect,
        coordinatesParams: ObjectEffectCoordinatesParams
    ): ObjectEffect? {
        return when (effect) {
            is ObjectEffect.TextEffect -> {
                effect.copy(
                    effect.uuid,
                    effect.startOnTimelineMs,
                    effect.effectDurationMs,
                    effect.timelineIndex,
                    coordinatesParams,
                    System.currentTimeMillis()
                )
            }
            is ObjectEffect.StickerEffect -> {
                effect.copy(
                    effect.uuid,
                    effect.startOnTimelineMs,
                    effect.effectDurationMs,
                    effect.timelineIndex,
                    coordinatesParams,
                    System.currentTimeMillis()
                )
            }
            is ObjectEffect.BlurEffect -> {
                effect.copy(
                    effect.uuid,
                    effect.startOnTimelineMs,
                    effect.effectDurationMs,
                    effect.timelineIndex,
                    coordinatesParams,
                    System.currentTimeMillis()
                ).also {
                    it.updateMaskBitmap()
                }
            }
            else -> null
        }
    }

    /**
     * Writes a WEBP at quality 100 under the uuid string; overwrite is passed negated as the last
     * argument.
     */
    private fun saveTextBitmap(uuid: ParcelUuid, bitmap: Bitmap, overwrite: Boolean): Uri? {
        SdkLogger.debug(TAG, "Save text bitmap = $uuid, overwrite = $overwrite")
        return objectToFileManager.writeBitmapToFile(
            uuid.toString(),
            bitmap,
            Bitmap.CompressFormat.WEBP,
            100,
            !overwrite
        )
    }

    private fun saveGif(id: String, buffer: ByteBuffer): Uri? {
        SdkLogger.debug(TAG, "Save gif = $id")
        return objectToFileManager.writeGif(id, buffer)
    }

    /**
     * Without a current aspect, the first aspect is checked. Otherwise only aspects equal to
     * current are checked, so a current aspect missing from the list leaves none checked.
     */
    private fun getCheckedAspectsSettings(current: AspectSettings?): List<CheckableData<AspectSettings>> {
        val allItems = aspectsProvider.provide().allAspects
        val res: List<CheckableData<AspectSettings>>
        if (current == null) {
            res = allItems.mapIndexed { index, aspectSettings ->
                CheckableData(
                    data = aspectSettings,
                    checked = if (index == 0 || allItems.size == 1) true else false
                )
            }
        } else {
            res = allItems.mapIndexed { _, aspectSettings ->
                CheckableData(
                    data = aspectSettings,
                    checked = aspectSettings == current
                )
            }
        }
        return res
    }

    /**
     * Turns each new AR mask list into the mask picker. It orders the list through sortWithOrder
     * by title, puts the normal mask at index 0, and marks effectUri.
     */
    internal inner class MaskObserver : Observer<List<Effect>> {
        /**
         * Set by notifyMaskEffectChanges and downloadEffect before a list arrives.
         */
        var effectUri = Uri.EMPTY

        override fun onChanged(effects: List<Effect>) {
            val maskEffects = effects.sortWithOrder(
                effects.sortedByDescending { it.title }.map { maskEffect ->
                    maskEffect.title
                },
                { it.title }
            ).toMutableList<Effect>()

            notifyMasks(effectUri, maskEffects.apply {
                add(0, normalMaskEffect)
            })
        }
    }

    private fun removeEffectsFromList(uuids: Collection<UUID>) {
        uuids.forEach { removeEffectFromInternalListsByUuid(it) }
    }

    /**
     * Removes the player drawable and only the first music entry and first object entry whose own
     * uuid matches; stable uuids are not checked here.
     */
    private fun removeEffectFromInternalListsByUuid(uuid: UUID) {
        SdkLogger.debug(TAG, "Remove effect from internal lists by = $uuid")
        playbackEffects.removeEffect(uuid)
        val index = sessionMusicEffects.indexOfFirst { it.uuid.uuid == uuid }
        if (index >= 0) {
            sessionMusicEffects.removeAt(index)
        }
        val index2 = sessionObjectEffects.indexOfFirst { it.uuid.uuid == uuid }
        if (index2 >= 0) {
            sessionObjectEffects.removeAt(index2)
        }
    }

    /**
     * Runs on IO. The inner call resolves to the extension function because it passes the String
     * before the Uri, and that function switches to Main for its update.
     */
    private suspend fun loadHighResolutionSticker(uuid: ParcelUuid, sourceUri: Uri, url: String) {
        withContext(Dispatchers.IO) {
            loadHighResolutionSticker(uuid, url, sourceUri)
        }
    }
}
