package com.fenriro.sdk.ve.data.aspect

import android.os.Bundle

/**
 * Gives the aspects offered by the editor the extras bundle was set for.
 */
interface AspectsProvider {

    /**
     * The editor extras, e.g. with EXTRA_USE_EDITOR_V2.
     */
    fun setBundle(bundle: Bundle?)

    fun provide(): AspectsBundle

    data class AspectsBundle(
        val default: AspectSettings,
        val allAspects: List<AspectSettings>
    )
}
