package com.fenriro.sdk.veui.data

import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.veui.captions.CaptionsLanguage

/**
 * What the trimmer and the editor offer, and their duration limits in milliseconds.
 */
data class EditorConfig(
    val minTotalVideoDurationMs: Long = 3_000L,
    val maxTotalVideoDurationMs: Long = 120_000L,
    val trimmerMinSourceVideoDurationMs: Long = 1_000L,
    val trimmerTimelineOneScreenDurationMs: Long = 10_000L,
    val maxMediaSources: Int = 50,
    val textOnVideoMaxSymbols: Int = 100,
    val objectEffectMinDurationMs: Long = 1_000L,
    val isTextBackgroundColorAppliedByDefault: Boolean = false,
    val closedCaptionsTranscribeLanguages: List<CaptionsLanguage> = listOf(CaptionsLanguage.ENGLISH),
    val supportsTransitions: Boolean = true,
    val supportsTextOnVideo: Boolean = true,
    val supportsTextStyles: Boolean = true,
    val supportsStickersOnVideo: Boolean = true,
    val supportsBlurEffect: Boolean = true,
    val supportsGalleryOnCover: Boolean = true,
    val gallerySupportsVideo: Boolean = true,
    val gallerySupportsImage: Boolean = true,
    val showEditorConfig: Boolean = false,
    val editorSupportsMusicMixer: Boolean = true,
    val editorSupportsInteractionEffects: Boolean = true,
    val editorSupportsColorEffects: Boolean = true,
    val tabsEnabled: Boolean = false,
    val tabsConfig: TabsConfig? = null,
) : FeatureDurationConfigProvider {

    /** The names of the audio browser's tab and page. */
    data class TabsConfig(val audioBrowserTabName: String?, val audioBrowserPageName: String?)
}
