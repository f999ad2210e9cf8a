package com.fenriro.sdk.veui.data

import androidx.fragment.app.Fragment
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

/**
 * What the editor does when the user adds or edits an object effect (text, sticker, blur).
 */
interface ObjectEffectEditorFeatureProvider {
    val requirePauseOnObjectEffectEditing: Boolean

    fun handleAction(
        from: WeakReference<Fragment>,
        effectType: KClass<out ObjectEffect>,
        effect: ObjectEffect?,
        videoRanges: VideoRangeList,
        isCaptions: Boolean,
    )
}
