package com.fenriro.sdk.veui.ui.captions

import com.fenriro.sdk.veui.ui.editor.v2.VideoCaptionsV2BottomSheet

/**
 * The captions of the text and sticker editor, under the editor's player: the captions sheet of
 * the V2 editor, which makes the lines from the video's sound (the editor has sent it), lists
 * them, edits their text and style, and removes them.
 */
class CaptionsBottomSheet : VideoCaptionsV2BottomSheet() {

    /** The sheet keeps its whole height (see [VideoCaptionsV2BottomSheet]): nothing follows the editor's timeline. */
    fun updatePeekHeight(peekHeight: Int) = Unit

    companion object {
        @JvmStatic
        fun newInstance(peekHeight: Int, maxHeight: Int) = CaptionsBottomSheet().apply {
            arguments = VideoCaptionsV2BottomSheet.newInstance(peekHeight, maxHeight).arguments
        }
    }
}
