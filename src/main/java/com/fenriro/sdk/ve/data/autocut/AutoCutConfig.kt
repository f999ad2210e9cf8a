/*
 * Shared AutoCut constants and a holder for two audio URLs.
 */
package com.fenriro.sdk.ve.data.autocut

const val AUTO_CUT_ANALYZE_FRAME_POSITION_IN_SECOND = 15
const val AUTO_CUT_LOG_TAG = "AutoCut"
const val AUTO_CUT_NUM_MAX_THEMES = 10
const val AUTO_CUT_NUM_VISIBLE_THEMES = 5

class AutoCutConfig(
    val audioDataUrl: String,
    val audioTracksUrl: String
) {
    /**
     * False as soon as either URL is set.
     */
    fun isEmpty(): Boolean = audioDataUrl.isEmpty() && audioTracksUrl.isEmpty()
}
