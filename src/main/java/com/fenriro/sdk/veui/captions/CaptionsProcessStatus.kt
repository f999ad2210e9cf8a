package com.fenriro.sdk.veui.captions

/**
 * Where the making of captions stands: not started, running, or how it ended.
 */
enum class CaptionsProcessStatus {
    Idle,
    InProgress,
    Success,
    NoSpeechRecognized,
    NoInternetConnection,
    Failure,
}
