/*
 * Predicate that accepts files whose path ends in m4a and contains caption_ anywhere.
 */
package com.fenriro.sdk.veui.ui.editor

import java.io.File

private object CaptionAudioFilter : Function1<File, Boolean> {

    override fun invoke(it: File): Boolean {
        return it.toString().endsWith("m4a") && it.toString().contains("caption_")
    }
}
