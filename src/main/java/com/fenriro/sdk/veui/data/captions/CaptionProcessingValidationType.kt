package com.fenriro.sdk.veui.data.captions

/**
 * Whether captions can be made for the editor's videos.
 */
enum class CaptionProcessingValidationType {
    AVAILABLE,
    NO_SPEECH,
    NOT_AVAILABLE
}
