/*
 * Keeps the editor's effect state in memory and tells registered listeners when it changes. Typed
 * timed effects live in the speed and visual stacks of one Effects object, while music and object
 * effects sit in two private lists. Adds, updates and removals route each effect to its container
 * by its class. Changes to the Effects stacks end in notifyEffectsChanged, and music changes go
 * through a separate callback set. A speed change reruns recalculateMusicEffects, so music timing
 * follows the speed stack. prepare seeds the volumes and the auto-cut flag from the session; until
 * it runs, both volumes hold -1.
 */
package com.fenriro.sdk.veui.domain

import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.data.ObjectToFileManager
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.recalculateEffect
import java.nio.ByteBuffer
import java.util.Stack
import java.util.UUID

class VideoEditorEffectsRepository(
    private val sessionHelper: EditorSessionHelper,
    private val objectToFileManager: ObjectToFileManager
) : EffectsRepository {

    /**
     * Listeners for Effects changes. Because this is a set, registering the same function instance
     * twice keeps one entry, and removing a listener needs that same instance.
     */
    private val onEffectChangesCallbacks = mutableSetOf<(Effects) -> Unit>()

    private val musicEffectsCallbacks = mutableSetOf<(List<MusicEffect>) -> Unit>()
    /**
     * The getter returns the live internal list. The setter refills that list in place, so the
     * list object never changes, and then fires every music callback with it.
     */
    override var musicEffects: List<MusicEffect>
        get() = internalMusicEffects
        set(value) {
            internalMusicEffects.run {
                clear()
                addAll(value)
            }
            musicEffectsCallbacks.invoke(internalMusicEffects)
        }
    private val internalMusicEffects = mutableListOf<MusicEffect>()
    private val internalObjectEffects = mutableListOf<ObjectEffect>()

    /**
     * -1 marks a volume that has not been seeded yet; prepare replaces it from the session and
     * resetVolumes puts it back.
     */
    override var originalVideoVolume = -1.0f
    override var additionalAudioVolume = -1.0f

    override var isAutoCutFlagUserForClosedCaptionsProcessing = false

    override val effects = Effects()

    override fun prepare() {
        val editorEffects = sessionHelper.getEditorEffects()
        // Seeds only while the value is still -1, so a volume set before this call survives
        // repeated prepare calls.
        if (originalVideoVolume == -1f) {
            originalVideoVolume = editorEffects.videoVolume
        }
        if (additionalAudioVolume == -1f) {
            additionalAudioVolume = editorEffects.additionalSourceVolume
        }

        // Unlike the volumes, this flag is recomputed on every call from whether the session's
        // autocut effects list is non-empty.
        isAutoCutFlagUserForClosedCaptionsProcessing = editorEffects.autocut.effects.isNotEmpty()
    }

    override fun saveGif(id: String, buffer: ByteBuffer): Uri {
        SdkLogger.debug(LOG_TAG, "Save gif = $id")
        return objectToFileManager.writeGif(id, buffer)
    }

    override fun saveBlurMaskBitmap(uuid: ParcelUuid, bitmap: Bitmap, overwrite: Boolean): Uri {
        SdkLogger.debug(LOG_TAG, "Save blur bitmap = $uuid, overwrite = $overwrite")
        // Copies the bitmap to an immutable ARGB_8888 bitmap, then writes it as PNG at quality 100
        // under the uuid string; the manager's last argument gets the negation of overwrite.
        return objectToFileManager.writeBitmapToFile(
            uuid.toString(),
            bitmap.copy(Bitmap.Config.ARGB_8888, false),
            Bitmap.CompressFormat.PNG,
            100,
            !overwrite
        )
    }

    override fun saveTextBitmap(uuid: ParcelUuid, bitmap: Bitmap, overwrite: Boolean): Uri {
        SdkLogger.debug(LOG_TAG, "Save text bitmap = $uuid, overwrite = $overwrite")

        // Same write as the blur mask, but in WebP, and the bitmap is passed as is without a copy.
        return objectToFileManager.writeBitmapToFile(
            uuid.toString(),
            bitmap,
            Bitmap.CompressFormat.WEBP,
            100,
            !overwrite
        )
    }

    /**
     * Falls back to ENGLISH when the session yields no stored language (null).
     */
    override fun getCaptionsLanguage(): CaptionsLanguage =
        sessionHelper.deserializeCaptionsLanguage() ?: CaptionsLanguage.ENGLISH

    override fun clearCaptionsAudioFile() {
        // Deletes only session files whose path ends in "m4a" and contains "caption_", e.g.
        // ".../caption_3.m4a"; any other audio file is kept.
        sessionHelper.clearFiles {
            it.toString().run {
                endsWith("m4a") && contains("caption_")
            }
        }
    }

    override fun addAutoCutEffects(autocutEffects: List<VisualTimedEffect>) {
        // Replaces the whole auto-cut stack instead of appending to it; no listener is notified
        // here.
        effects.autocutStack.run {
            clear()
            addAll(autocutEffects)
        }
    }

    override fun clearAutoCutEffects() {
        effects.autocutStack.clear()
    }

    override fun addMusicEffect(effect: MusicEffect) {
        SdkLogger.debug(LOG_TAG, "addMusicEffect = $effect")
        // Upsert by ParcelUuid equality: a match is replaced at its index, which keeps the list
        // order; otherwise the effect is appended. Callbacks fire in both cases.
        val index = internalMusicEffects.indexOfFirst { it.uuid == effect.uuid }
        if (index >= 0) {
            internalMusicEffects[index] = effect
        } else {
            internalMusicEffects.add(effect)
        }
        musicEffectsCallbacks.invoke(internalMusicEffects)
    }

    override fun removeMusicEffect(uuid: ParcelUuid): Boolean {
        // Removes every entry with that uuid. Callbacks fire only if something was removed, and
        // the Boolean reports whether it was.
        val success = internalMusicEffects.removeAll { it.uuid == uuid }
        if (success) {
            musicEffectsCallbacks.invoke(internalMusicEffects)
        }
        return success
    }

    override fun addObjectEffect(effect: ObjectEffect) {
        SdkLogger.debug(LOG_TAG, "Add effect effect = $effect")
        internalObjectEffects.add(effect)
        notifyEffectsChanged()
    }

    override fun addEffect(effect: TypedTimedEffect<*>) {
        SdkLogger.debug(LOG_TAG, "Add typed effect = $effect")
        addEffectInternal(effect)
        notifyEffectsChanged()
    }

    private fun addEffectInternal(effect: TypedTimedEffect<*>) {
        // Drawable type 0, the code that containsColorEffect checks, first calls Effects.removeLut
        // before the new effect is pushed.
        if (effect.drawable.type == 0) {
            effects.removeLut()
        }
        // Speed effects also re-time the music. Visual effects only go on the visual stack. Any
        // other subtype is ignored, although addEffect still notifies listeners.
        when (effect) {
            is SpeedTimedEffect -> {
                effects.speedStack.push(effect)
                recalculateMusicEffects()
            }

            is VisualTimedEffect -> effects.visualStack.push(effect)
        }
    }

    override fun addEffects(effects: List<TypedTimedEffect<*>>) {
        // Pushes the effects in list order, but recalculates music and notifies only once for the
        // whole batch; an empty list still fires the notification.
        effects.forEach { effect ->
            when (effect) {
                is SpeedTimedEffect -> this.effects.speedStack.push(effect)
                is VisualTimedEffect -> this.effects.visualStack.push(effect)
            }
        }
        if (effects.any { it is SpeedTimedEffect }) {
            recalculateMusicEffects()
        }
        notifyEffectsChanged()
    }

    override fun updateEffect(effect: TypedTimedEffect<*>): Boolean {
        SdkLogger.debug(LOG_TAG, "Update effect = $effect")

        // An update is a remove followed by an add. The old entry with the same uuid is dropped
        // and the new one is pushed, so it ends up on top of its stack and listeners are notified.
        // If nothing matched, nothing is added.
        val result = findTypedTimedEffect(effect)
        if (result) {
            addEffect(effect)
        }
        return result
    }

    override fun updateEffect(effect: TimedEffect): Boolean {
        // The order of checks matters: music first, then each ObjectEffect subtype, then
        // VisualTimedEffect, which is smart-cast into the TypedTimedEffect overload. Music and
        // object updates replace entries in place and fire no callback.
        return when {
            effect is EditorMusicEffect -> updateMusicEffect(effect)
            effect is ObjectEffect.TextEffect -> updateObjectEffect(effect)
            effect is ObjectEffect.StickerEffect -> updateObjectEffect(effect)
            effect is ObjectEffect.BlurEffect -> updateObjectEffect(effect)
            effect is VisualTimedEffect -> updateEffect(effect)
            else -> false
        }
    }

    private fun findTypedTimedEffect(e: TypedTimedEffect<*>): Boolean {
        // Short-circuit ||: when the visual stack had a match, the speed stack is not searched.
        return effects.visualStack.removeAll { it.provideUuid() == e.provideUuid() } ||
            effects.speedStack.removeAll { it.provideUuid() == e.provideUuid() }
    }

    private fun updateMusicEffect(effect: EditorMusicEffect): Boolean {
        // Matches on the inner UUID of the ParcelUuid, whereas addMusicEffect compares the
        // ParcelUuid itself.
        val index = internalMusicEffects.indexOfFirst { it.uuid.uuid == effect.uuid.uuid }
        if (index >= 0) {
            internalMusicEffects[index] = effect
            return true
        }
        return false
    }

    private fun updateObjectEffect(effect: ObjectEffect): Boolean {
        val index = internalObjectEffects.indexOfFirst { it.uuid.uuid == effect.uuid.uuid }
        if (index >= 0) {
            internalObjectEffects[index] = effect
            return true
        }
        return false
    }

    override fun removeLut(): Boolean {
        // Listeners hear about it only when Effects.removeLut reports that it removed something.
        return if (effects.removeLut()) {
            notifyEffectsChanged()
            true
        } else {
            false
        }
    }

    override fun removeEffect(uuid: UUID): Boolean {
        // The type is read before removal, because afterwards getEffect can no longer find the
        // effect.
        val affectedSpeedEffect = effects.getEffect(uuid) is SpeedTimedEffect
        var result = effects.removeEffect(uuid)
        if (!result) {
            // Fallback when the Effects stacks had no match: the music list is searched first,
            // then the object effects.
            val index = internalMusicEffects.indexOfFirst { it.uuid.uuid == uuid }
            if (index >= 0) {
                internalMusicEffects.removeAt(index)
                // Returns here without logging and without invoking either callback set.
                return true
            }
            val indexObjectEffect = internalObjectEffects.indexOfFirst { it.uuid.uuid == uuid }
            if (indexObjectEffect >= 0) {
                internalObjectEffects.removeAt(indexObjectEffect)
                result = true
            }
        } else {
            if (affectedSpeedEffect) {
                recalculateMusicEffects()
            }
            // Only removals from the Effects stacks notify listeners, and they do so after the
            // music has been re-timed for a removed speed effect.
            notifyEffectsChanged()
        }

        SdkLogger.debug(LOG_TAG, "Remove effect = $uuid, result = $result")
        return result
    }

    override fun addEffectsCallback(callback: (Effects) -> Unit) {
        onEffectChangesCallbacks.add(callback)
    }

    override fun removeEffectsCallback(callback: (Effects) -> Unit) {
        onEffectChangesCallbacks.remove(callback)
    }

    override fun addMusicEffectsCallback(callback: (List<MusicEffect>) -> Unit) {
        musicEffectsCallbacks.add(callback)
    }

    override fun removeMusicEffectsCallback(callback: (List<MusicEffect>) -> Unit) {
        musicEffectsCallbacks.remove(callback)
    }

    override fun resetEffects() {
        // The musicEffects assignment fires the music callbacks with an empty list. The clear()
        // that follows acts on the same backing list, which is already empty. One Effects
        // notification closes the reset.
        effects.clear()

        musicEffects = emptyList()
        internalMusicEffects.clear()
        internalObjectEffects.clear()

        notifyEffectsChanged()
    }

    override fun resetVolumes() {
        // Restores the -1 marker, so the next prepare re-seeds both volumes from the session.
        originalVideoVolume = -1.0f
        additionalAudioVolume = -1.0f
    }

    override fun videoVolumeHasChanged(): Boolean {
        // Compares exactly against 1.0. For example, volumes of 1.0 and 0.5 give true, and after
        // resetVolumes both are -1, so the result is true until new values are assigned.
        return originalVideoVolume != 1.0f || additionalAudioVolume != 1.0f
    }

    override fun containsVisualEffect() =
        effects.visualStack.toList().any { it.drawable.type == 1 }

    override fun containsMaskEffect() =
        effects.visualStack.toList().any { it.drawable.type == 4 }

    override fun containsColorEffect() =
        effects.visualStack.toList().any { it.drawable.type == 0 }

    override fun containsTimeEffect() =
        effects.speedStack.toList().isNotEmpty()

    override fun containsObjectEffect() =
        effects.visualStack.toList().any {
            when (it.drawable.type) {
                7,
                2,
                10 -> true
                else -> false
            }
        }

    override fun containsTextEffect(): Boolean {
        return effects.visualStack.toList().any { it.drawable.type == 7 }
    }

    override fun containsStickerEffect(): Boolean {
        return effects.visualStack.toList().any { it.drawable.type == 2 }
    }

    override fun containsBlurEffect(): Boolean {
        return effects.visualStack.toList().any { it.drawable.type == 6 }
    }

    override fun containsCaptionsEffect(): Boolean {
        // Scans the stack directly, without taking a toList snapshot first.
        return effects.visualStack.any { it.drawable.type == 10 }
    }

    override fun containsAutoCutEffects(): Boolean {
        return effects.autocutStack.isNotEmpty()
    }

    override fun findEffect(uuid: UUID): TypedTimedEffect<*>? {
        return effects.getEffect(uuid)
    }

    override fun timeEffects(): Stack<TypedTimedEffect<*>> {
        // Returns only the type 3 entries of the speed stack, in a new Stack that keeps their
        // original order.
        return effects.speedStack.extractEffectsByType(3)
    }

    override fun visualEffects(): Stack<TypedTimedEffect<*>> {
        return effects.visualStack.extractEffectsByType(1)
    }

    override fun maskEffects(): Stack<TypedTimedEffect<*>> {
        return effects.visualStack.extractEffectsByType(4)
    }

    override fun objectEffects(): Stack<TypedTimedEffect<*>> {
        // Builds a new stack grouped by type in the order 7, 2, 6, 10. Within each group the
        // visual stack order is kept, so the result can differ from the stack's own order.
        return Stack<TypedTimedEffect<*>>().apply {
            addAll(effects.visualStack.extractEffectsByType(7))
            addAll(effects.visualStack.extractEffectsByType(2))
            addAll(effects.visualStack.extractEffectsByType(6))
            addAll(effects.visualStack.extractEffectsByType(10))
        }
    }

    /**
     * Filters into a new Stack, keeping the receiver's iteration order from bottom to top and
     * leaving the receiver unchanged.
     */
    private fun Stack<out TypedTimedEffect<*>>.extractEffectsByType(type: Int): Stack<TypedTimedEffect<*>> {
        var output = Stack<TypedTimedEffect<*>>()
        forEach { effect ->
            if (effect.drawable.type == type) {
                output.push(effect)
            }
        }
        return output
    }

    private fun notifyEffectsChanged() {
        SdkLogger.debug(LOG_TAG, "notifyEffectsChanged num callbacks = ${onEffectChangesCallbacks.size}")
        // Listeners receive effects.deepCopy() rather than the live Effects object, and are called
        // in the set's iteration order.
        onEffectChangesCallbacks.invoke(effects.deepCopy())
    }

    /**
     * We need recalculate music effect if we have speed effect.
     */
    private fun recalculateMusicEffects() {
        // Only EditorMusicEffect entries pass the filter. Each is rebuilt by recalculateEffect
        // against the current speed stack, and assigning the result through the setter fires the
        // music callbacks.
        musicEffects = musicEffects
            .filterIsInstance<EditorMusicEffect>()
            .map { it.recalculateEffect(effects.speedStack) }
    }

    /**
     * Passes the argument to every callback in the set.
     */
    private fun <T> Set<(T) -> Unit>.invoke(arg: T) {
        forEach { it(arg) }
    }

    companion object {
        private const val LOG_TAG = "EditorEffectsRepository"
    }

}
