package com.fenriro.sdk.veui.ui.captions.data

/**
 * What the captions sheet shows: the captions list, the making of captions and its outcomes, or
 * the language and style pickers.
 */
internal sealed class CaptionsBottomSheetState {
    object Default : CaptionsBottomSheetState()

    /** The captions are being made, or were just made; [progress] in percent. */
    sealed class Progress(val progress: Int) : CaptionsBottomSheetState()
    object ProcessingCaptionsProgress : Progress(0)
    object ProcessingCaptionsSuccess : Progress(100)

    object NoSpeechRecognized : CaptionsBottomSheetState()
    object NoInternetConnection : CaptionsBottomSheetState()
    object ChangeLanguage : CaptionsBottomSheetState()
    object ChangeStyle : CaptionsBottomSheetState()
}
