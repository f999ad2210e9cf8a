package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.veui.domain.StickerEffectCreationParams

/**
 * Told by the sticker picker of the sticker chosen, or that the picker was closed without one.
 */
interface OnStickerEffectChangeHandler {
    fun onStickerEffectAdded(params: StickerEffectCreationParams)

    fun onBottomSheetCanceled() {}
}
