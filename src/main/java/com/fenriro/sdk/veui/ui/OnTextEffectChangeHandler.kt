package com.fenriro.sdk.veui.ui

import android.graphics.Bitmap
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams

/**
 * Told by the text editor of a text added, changed or removed, and when it closes.
 */
interface OnTextEffectChangeHandler {
    fun onTextEditorEffectAdded(bitmap: Bitmap, appearanceParams: TextOnVideoAppearanceParams, scale: Float)
    fun onTextEditorEffectChanged(effect: ObjectEffect.TextEffect)
    fun onTextEditorEffectRemoved(effect: ObjectEffect.TextEffect)
    fun onTextEditorDone()
}
