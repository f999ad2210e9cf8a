/*
 * Requests a new audio track, for the audio list's Add action.
 */
package com.fenriro.sdk.veui.ui.editor.v2

internal class AudioActionRequestTrack(
    private val fragment: VideoEditorV2Fragment
) : () -> Unit {
    override fun invoke() {
        fragment.requestAudioTrack()
    }
}
