package com.fenriro.sdk.veui.domain.music

import com.fenriro.sdk.veui.domain.EffectError

/** Why a music track or voice-over could not be added or changed. */
sealed class MusicEffectError : EffectError() {
    object VoiceRecordingError : MusicEffectError()
    object InvalidVoiceRecordingDurationError : MusicEffectError()
    object SourceFileError : MusicEffectError()
    object TrackLimitReachedError : MusicEffectError()
    object VoiceEffectError : MusicEffectError()
}
