package com.fenriro.sdk.veui.domain

import java.nio.ByteBuffer

/**
 * A sticker picked to be placed on the video: its GIF data and size, its title and the address
 * of its high resolution version.
 */
data class StickerEffectCreationParams(
    val id: String,
    val title: String,
    val stickerBuffer: ByteBuffer,
    val width: Int,
    val height: Int,
    val hiResUrl: String,
)
