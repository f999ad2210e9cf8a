package com.fenriro.sdk.core.ui

/**
 * Marks a screen that follows the active audio track of the session, so the track chosen there
 * stays the active one.
 */
interface ActiveAudioTrackObserver
