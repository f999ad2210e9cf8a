package com.fenriro.sdk.veui.domain

import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid

import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

import java.nio.ByteBuffer
import java.util.Stack
import java.util.UUID

internal interface EffectsRepository {
    fun prepare()

    fun resetVolumes()
    fun videoVolumeHasChanged(): Boolean
    var originalVideoVolume: Float
    var additionalAudioVolume: Float
    var musicEffects: List<MusicEffect>
    fun getCaptionsLanguage(): CaptionsLanguage

    fun maskEffects(): Stack<TypedTimedEffect<*>>
    fun objectEffects(): Stack<TypedTimedEffect<*>>
    fun visualEffects(): Stack<TypedTimedEffect<*>>
    fun timeEffects(): Stack<TypedTimedEffect<*>>

    fun addEffect(effect: TypedTimedEffect<*>)
    fun addEffects(effects: List<TypedTimedEffect<*>>)
    /**
     * The Boolean result tells callers whether anything was removed.
     */
    fun removeEffect(uuid: UUID): Boolean
    fun addObjectEffect(effect: ObjectEffect)
    fun removeLut(): Boolean
    /**
     * Update effect in the list.
     *
     * @param effect effect that should be updated.
     *
     * @return true if effect was updated, false otherwise.
     */
    fun updateEffect(effect: TypedTimedEffect<*>): Boolean
    /**
     * Same contract as the overload above, for a plain TimedEffect.
     */
    fun updateEffect(effect: TimedEffect): Boolean
    fun addAutoCutEffects(autocutEffects: List<VisualTimedEffect>)

    var isAutoCutFlagUserForClosedCaptionsProcessing: Boolean

    fun containsAutoCutEffects(): Boolean
    fun clearAutoCutEffects()
    fun containsTextEffect(): Boolean
    fun containsBlurEffect(): Boolean

    fun containsColorEffect(): Boolean
    fun containsStickerEffect(): Boolean
    fun containsTimeEffect(): Boolean
    fun containsVisualEffect(): Boolean
    fun containsObjectEffect(): Boolean
    fun containsMaskEffect(): Boolean
    /**
     * Combines only these five checks; text, blur, sticker and captions checks are not called
     * here.
     */
    fun containsEditorEffects(): Boolean {
        return containsColorEffect() ||
                containsTimeEffect() ||
                containsVisualEffect() ||
                containsObjectEffect() ||
                containsMaskEffect()
    }

    /**
     * Saves the text bitmap and returns the URI that points to it.
     */
    fun saveTextBitmap(uuid: ParcelUuid, bitmap: Bitmap, overwrite: Boolean): Uri

    /**
     * Saves the blur mask bitmap and returns the URI that points to it.
     */
    fun saveBlurMaskBitmap(uuid: ParcelUuid, bitmap: Bitmap, overwrite: Boolean): Uri

    /**
     * Saves the gif buffer and returns the URI that points to it.
     */
    fun saveGif(id: String, buffer: ByteBuffer): Uri

    /**
     * Returns null when no effect has the given uuid.
     */
    fun findEffect(uuid: UUID): TypedTimedEffect<*>?

    fun clearCaptionsAudioFile()
    fun containsCaptionsEffect(): Boolean

    fun resetEffects()
    val effects: Effects

    /**
     * Keep this lambda reference to pass to removeEffectsCallback later.
     */
    fun addEffectsCallback(callback: (Effects) -> Unit)
    fun removeEffectsCallback(callback: (Effects) -> Unit)

    fun addMusicEffectsCallback(callback: (List<MusicEffect>) -> Unit)
    fun removeMusicEffectsCallback(callback: (List<MusicEffect>) -> Unit)

    /**
     * Add [MusicEffect] to the collection.
     *
     * @param effect effect that should be added to the collection.
     */
    fun addMusicEffect(effect: MusicEffect)

    /**
     * Music effects are removed by ParcelUuid, whereas removeEffect takes a plain UUID.
     */
    fun removeMusicEffect(uuid: ParcelUuid): Boolean
}
