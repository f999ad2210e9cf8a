package com.fenriro.sdk.effects.ve.`object`

import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import com.bumptech.glide.gifdecoder.GifDecoder
import com.fenriro.sdk.core.Copyable
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RectParams
import java.util.UUID

/**
 * Gives a decoder for the GIF at a uri, before its first frame; null when it cannot be read.
 */
fun interface GifDecoderProvider {
    fun provide(uri: Uri): GifDecoder?
}

/**
 * An animated sticker (draw type 2): the GIF at [uri], looped from the start of the effect.
 */
class GifObjectDrawable(
    customUuid: UUID,
    private val gifDecoderProvider: GifDecoderProvider,
    private val uri: Uri,
    params: RectParams
) : ObjectDrawable(customUuid, params), Copyable<GifObjectDrawable> {

    /**
     * Each sticker keeps its own renderer, since the decoder follows that sticker's time.
     */
    override val cacheKey: String
        get() = "$uri/$uuid"

    override val type: Int
        get() = 2

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        val frames = gifDecoderProvider.provide(uri)?.let(::GifFrames)
        return ObjectRenderer(drawSize) { timeLocalSec -> frames?.frameAt(timeLocalSec) }
    }

    override fun createCopy(): GifObjectDrawable = GifObjectDrawable(uuid, gifDecoderProvider, uri, params.createCopy())

    override fun toString(): String = "GifObjectDrawable($uri)"
}

/**
 * Frames of a looped GIF by time. Frames build on the ones before, so the decoder only moves
 * forward, starting over when the wanted frame lies behind it.
 */
private class GifFrames(private val decoder: GifDecoder) {

    private val delaysMs = IntArray(decoder.frameCount) { decoder.getDelay(it).coerceAtLeast(MIN_DELAY_MS) }
    private val loopMs = delaysMs.sum()
    private var bitmap: Bitmap? = null

    fun frameAt(timeLocalSec: Float): Bitmap? {
        if (delaysMs.isEmpty()) return null
        var timeMs = ((timeLocalSec * 1000).toLong().coerceAtLeast(0L) % loopMs).toInt()
        var index = 0
        while (index < delaysMs.lastIndex && timeMs >= delaysMs[index]) {
            timeMs -= delaysMs[index]
            index++
        }
        if (index != decoder.currentFrameIndex || bitmap == null) {
            if (index < decoder.currentFrameIndex) decoder.resetFrameIndex()
            while (decoder.currentFrameIndex < index) {
                decoder.advance()
                if (decoder.currentFrameIndex < index) decoder.nextFrame
            }
            bitmap = decoder.nextFrame ?: bitmap
        }
        return bitmap
    }

    private companion object {
        /** Browsers treat shorter delays as 100 ms; 20 ms keeps fast GIFs fast. */
        const val MIN_DELAY_MS = 20
    }
}
