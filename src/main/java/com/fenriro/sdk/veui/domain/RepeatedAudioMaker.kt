package com.fenriro.sdk.veui.domain

import java.io.File

/**
 * Writes dest as source played loopCount times (source itself when no repetition is needed).
 */
interface RepeatedAudioMaker {
    fun make(source: File, dest: File, loopCount: Double): File?
}
