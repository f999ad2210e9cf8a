package com.fenriro.sdk.veui.data

import androidx.fragment.app.Fragment
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler
import com.fenriro.sdk.veui.ui.`object`.ObjectEffectEditorFragment
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

/**
 * The default implementation of [ObjectEffectEditorFeatureProvider].
 */
internal class ObjectEffectEditorDefaultFeature : ObjectEffectEditorFeatureProvider {

    /**
     * Playback is not paused while an object effect is being edited.
     */
    override val requirePauseOnObjectEffectEditing: Boolean = false

    override fun handleAction(
        from: WeakReference<Fragment>,
        effectType: KClass<out ObjectEffect>,
        effect: ObjectEffect?,
        videoRanges: VideoRangeList,
        isCaptions: Boolean,
    ) {
        // Stickers return early, so the activity handler never receives them.
        if (effect is ObjectEffect.StickerEffect) {
            // Sticker effects are not handled here.
            return
        }

        // Nothing happens if the fragment was collected or its activity does not implement
        // OnObjectEffectEditorActionHandler; requireActivity throws if the fragment is detached.
        // Captions are made in the object effect editor, opened in captions mode.
        val handler = from.get()
            ?.requireActivity()
            ?.let { it as? OnObjectEffectEditorActionHandler }
        if (isCaptions) {
            handler?.handleOpenObjectEffectEditor(
                ObjectEffectEditorFragment.newInstance(videoRanges, effect, effectType, isCaptions),
                ObjectEffectEditorFragment.TAG
            )
        } else {
            handler?.handleAddObjectEffect(
                type = effectType,
                effect = effect
            )
        }
    }
}
