package com.fenriro.sdk.veui.ui.music

/**
 * Limits of the music editor: the shortest track and voice-over, how many tracks a video takes and
 * on how many timeline rows they stand.
 */
data class MusicEditorConfig(
    val minAudioDurationMs: Long = 1_000L,
    val minVoiceRecordingMs: Long = 1_000L,
    val maxTracks: Int = 4,
    val musicTimelineCount: Int = 4,
)
