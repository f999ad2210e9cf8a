/*
 * Backs the blur editor on top of the shared timeline editor. Adding a region pauses the player
 * and asks the timeline manager for a free span starting at the player's position. The add is
 * refused with a no-space error when there is no span or it is shorter than the minimum. Changes
 * end in publishEffects, which pushes the manager's current effects to effectListData.
 * selectedEffect follows the manager's selection, and leaving emits a back event after pausing.
 */
package com.fenriro.sdk.veui.ui.blur

import android.os.ParcelUuid
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.blur.BlurEffectTimelineEditorAction
import com.fenriro.sdk.veui.domain.EffectError
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.TimelineEffectEditorAction
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.TimelineEffectEditorViewModel
import com.fenriro.sdk.veui.ui.editing.ThumbsHelper
import com.fenriro.sdk.veui.ui.editing.TimelineManager
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import org.koin.core.component.get

/**
 * The blur editor: adds circle and square blur regions at the player's position, moves them in
 * time and on the video, removes them, and keeps or drops the changes on leaving.
 */
internal class BlurEffectEditorViewModel(
    effectsManager: EffectsManager,
    timelineManager: TimelineManager,
    playerStateHelper: VideoPlayerStateHelper,
    thumbsHelper: ThumbsHelper,
    timelineDurationFormatter: DurationFormatter,
    mediaResolutionProvider: MediaResolutionProvider,
    mediaSizeResolver: MediaSizeResolver,
) : TimelineEffectEditorViewModel(
    effectsManager, timelineManager, playerStateHelper, thumbsHelper, timelineDurationFormatter,
    mediaResolutionProvider, mediaSizeResolver
) {

    companion object {
        /** The engine's pixelation effect, which draws every blur region. */
        private val PIXELATION = Effect("Pixelation", 2010)
    }

    val availableActions: List<TimelineEffectEditorAction> = listOf(
        BlurEffectTimelineEditorAction.AddCircle(),
        BlurEffectTimelineEditorAction.AddSquare(),
        BlurEffectTimelineEditorAction.Delete()
    )

    /**
     * Resolved through Koin while the object is built, and it must come before
     * minEffectDurationMs, which reads it during the same initialization; moving it below would
     * read an unset property.
     */
    override val objectEditorConfig: EditorConfig = get()

    /** A blur region is at least this long. */
    val minEffectDurationMs: Long = objectEditorConfig.objectEffectMinDurationMs

    override var initialSelectedEffectUuid: ParcelUuid? = null

    private val _effectListData = MutableLiveData<List<ObjectEffect>>()
    val effectListData: LiveData<List<ObjectEffect>> = _effectListData

    /**
     * The safe cast emits null whenever the manager's selection is not a blur region, so the blur
     * UI shows nothing as selected then.
     */
    val selectedEffect: LiveData<ObjectEffect?> = Transformations.map(effectsManager.selectedEffectData) { it as? ObjectEffect.BlurEffect }

    private val _backPressedData = MutableLiveData<Event<Unit>?>()
    val backPressedData: LiveData<Event<Unit>?> = _backPressedData

    /**
     * Re-read from the manager on every access, keeping only blur regions; editedEffects hands the
     * same list to the base class.
     */
    private val blurEffects: List<ObjectEffect.BlurEffect>
        get() = effectsManager.getEffects(true).filterIsInstance<ObjectEffect.BlurEffect>()

    override val editedEffects: List<ObjectEffect>
        get() = blurEffects

    fun setInitialSelectedEffect(uuid: ParcelUuid?) {
        initialSelectedEffectUuid = uuid
    }

    /** A region of shape at the player's position, on the first timeline with room. */
    fun addBlurEffect(shape: ObjectEffect.BlurEffect.ShapeType) {
        // Paused first so the player's position stays put while the free span is worked out from
        // it.
        playerStateHelper.play(false)
        val params = timelineManager.createPlayRangeParams(PIXELATION, playerPositionMs, null, null)
        // Example: with a 500 ms minimum, a free span from 9,800 to 10,000 ms is only 200 ms long,
        // so the no-space error is raised and no region is added.
        if (params == null || params.endPlaybackPositionMs - params.startPlaybackPositionMs < minEffectDurationMs) {
            _effectError.value = Event(EffectError.NoSpaceError)
            return
        }
        effectsManager.addPixelation(shape, params, getPreferredVideoSize())
        publishAddedEffect(params.timelineIndex)
    }

    /** The end of a move on the video: the region keeps its last coordinates. */
    fun updateCaptionsCoordinates(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
        // Stores the final coordinates through the base class, then republishes the list so
        // observers see the moved region.
        updateEffectCoordinates(effect, coordinatesParams)
        publishEffects()
    }

    fun handleOnBackPressed() {
        playerStateHelper.play(false)
        // A new Event for each press, so every press reaches the observer as its own value.
        _backPressedData.value = Event(Unit)
    }

    fun getConfirmationDialogProvider(): ConfirmationDialogProvider = get()

    override fun publishEffects() {
        // Unlike editedEffects, this keeps every ObjectEffect the manager returns, not only blur
        // regions.
        _effectListData.value = effectsManager.getEffects(true).filterIsInstance<ObjectEffect>()
    }
}
