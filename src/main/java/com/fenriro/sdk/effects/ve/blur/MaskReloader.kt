package com.fenriro.sdk.effects.ve.blur

/**
 * Takes a request to upload the mask bitmap again on the next frame, e.g. after it was redrawn.
 */
interface MaskReloader {
    fun requestMaskReload()
}
