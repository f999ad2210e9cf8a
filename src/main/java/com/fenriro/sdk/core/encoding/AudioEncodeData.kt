package com.fenriro.sdk.core.encoding

import android.net.Uri

/**
 * @param sources - audio sources that will be used for track encoding
 * @param extraAudioSourceUri - path to the audio source with music, audio tricks, etc.
 * */
data class AudioEncodeData(
    val sources: List<AudioEncodeSourceParams>,
    val extraAudioSourceUri: Uri
) {
    val micAudioSource: AudioEncodeSourceParams.Mic?
        get() = sources.firstOrNull { it.isMicUsed() } as? AudioEncodeSourceParams.Mic

    init {
        // At most one mic source is allowed, so micAudioSource is unambiguous; more throws
        // IllegalArgumentException here.
        require(
            sources.count { it.isMicUsed() } <= 1
        )
    }

    fun isEmpty() = sources.isEmpty()

    companion object {

        @JvmStatic
        fun getEmpty(): AudioEncodeData {
            // Empty data has no sources and no extra audio.
            return AudioEncodeData(emptyList(), Uri.EMPTY)
        }

        @JvmStatic
        fun getSingleBufferSource(extraAudioSourceUri: Uri): AudioEncodeData {
            val audioEncodeSources = listOf(AudioEncodeSourceParams.BufferAudio())
            return AudioEncodeData(audioEncodeSources, extraAudioSourceUri)
        }
    }
}
