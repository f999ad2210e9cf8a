package com.fenriro.sdk.core.domain

import android.net.Uri

/**
 * Reads data of audio files.
 */
interface MusicDataExtractor {

    fun extractDurationMs(uri: Uri): Long

    /**
     * With [extractAmplitudes] the sound wave of the track is read too; null when the file
     * cannot be read.
     */
    fun extractRawData(uri: Uri, extractAmplitudes: Boolean): SoundRawData?
}
