/*
 * Holds one immutable snapshot of camera overlay control states; a change is made with the
 * generated copy(), and two snapshots compare by value through equals.
 */
package com.fenriro.sdk.cameraui.ui

import android.view.View

/**
 * Three fields take View visibility constants and default to View.GONE; every other field is a
 * flag defaulting to false, except the effects recycler and intensity seek bar, which default to
 * true.
 */
internal data class OverlayViewsStates(
    val recordBtnState: Boolean = false,
    val speedState: Boolean = false,
    val supportsAudioSelectionState: Boolean = false,
    val microphoneState: Boolean = false,
    val pipState: Boolean = false,
    val recordingModeState: Int = View.GONE,
    val debugInfoState: Boolean = false,
    val timerState: Boolean = false,
    val cameraSwitchState: Boolean = false,
    val flashlightState: Boolean = false,
    val timelineRecorderState: Int = View.GONE,
    val beautyState: Boolean = false,
    val masksState: Boolean = false,
    val greenScreenState: Boolean = false,
    val colorsState: Boolean = false,
    val deleteLastState: Boolean = false,
    val galleryState: Boolean = false,
    val nextState: Boolean = false,
    val closeState: Int = View.GONE,
    val remainingTimeState: Boolean = false,
    val effectsRecyclerState: Boolean = true,
    val intensitySeekBarState: Boolean = true
)
