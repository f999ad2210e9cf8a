/*
 * Requests a new audio track when the timeline's add-audio button is selected.
 */
package com.fenriro.sdk.veui.ui.editor.v2

internal class ChangeEffectSelectionAction(
    private val fragment: VideoEditorV2Fragment
) : () -> Unit {
    override fun invoke() {
        fragment.requestAudioTrack()
    }
}
