/*
 * Defines the camera screen's state types: overlay states, record and photo modes, the recording
 * flag and a duration alias.
 */
package com.fenriro.sdk.cameraui.ui

/** What the camera screen shows over the preview. */
sealed class CameraViewState {
    object Normal : CameraViewState()
    /**
     * Plain classes give a new, unequal instance on each change, unlike the Normal and
     * SpeedOptionsOpen objects.
     */
    class RecordingVideo : CameraViewState()
    class Countdown(val durationMs: Long) : CameraViewState()
    class ToggleColorEffects : CameraViewState()
    class ToggleMasks : CameraViewState()
    object SpeedOptionsOpen : CameraViewState()
    class TimerOpen : CameraViewState()
    class PipSettingsOpen : CameraViewState()
}

enum class RecordMode { Video, Photo }

enum class PhotoState { Idle, Capture }

sealed class VideoRecordingState {
    object Idle : VideoRecordingState()
    object Recording : VideoRecordingState()
}

/** A clip duration in milliseconds. */
typealias Duration = Long
