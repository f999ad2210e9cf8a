package com.fenriro.sdk.core.encoding

import android.os.ParcelUuid
import java.util.UUID

/**
 * Each instance gets a new random id, which data class equality on Mic ignores.
 */
sealed class AudioEncodeSourceParams {

    /**
     * Unique id of the audio source.
     */
    val id: ParcelUuid = ParcelUuid(UUID.randomUUID())
    fun isMicUsed(): Boolean = this is Mic

    /**
     * Audio source that provides buffers.
     */
    class BufferAudio : AudioEncodeSourceParams()

    /**
     * Microphone audio source.
     */
    data class Mic(val enableEchoCanceler: Boolean) : AudioEncodeSourceParams()

    val type: String
        get() = if (this is Mic) "mic" else "buffer"
}
