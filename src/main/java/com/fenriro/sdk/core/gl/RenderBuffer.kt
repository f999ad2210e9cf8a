/*
 * Builds a single-channel texture of the given size and attaches it as colour attachment 0 of a
 * new framebuffer. The two factories differ only in format: half-float R16F or byte R8. Both
 * bindings are reset to 0 before returning. An incomplete framebuffer deletes both objects and
 * throws, so every returned RenderBuffer holds a complete framebuffer.
 */
package com.fenriro.sdk.core.gl

import android.opengl.GLES30

/**
 * A framebuffer with one texture as its colour attachment. Made and released on a thread with a
 * current GLES 3 context.
 */
class RenderBuffer private constructor(val frameBufferId: Int, val textureId: Int) {

    /**
     * Deletes both GL objects, so the ids must not be used afterwards.
     */
    fun release() {
        GLES30.glDeleteFramebuffers(1, intArrayOf(frameBufferId), 0)
        GLES30.glDeleteTextures(1, intArrayOf(textureId), 0)
    }

    companion object {

        /**
         * One 16-bit float channel per texel.
         */
        @JvmStatic
        fun prepareFrameBufferFloatSingleChannel(width: Int, height: Int): RenderBuffer =
            prepare(width, height, GLES30.GL_R16F, GLES30.GL_RED, GLES30.GL_HALF_FLOAT)

        /**
         * One 8-bit channel per texel.
         */
        @JvmStatic
        fun prepareFrameBufferByteSingleChannel(width: Int, height: Int): RenderBuffer =
            prepare(width, height, GLES30.GL_R8, GLES30.GL_RED, GLES30.GL_UNSIGNED_BYTE)

        private fun prepare(width: Int, height: Int, internalFormat: Int, format: Int, type: Int): RenderBuffer {
            val textureId = BnBGLUtils.createTextureObject()
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId)
            // Null data allocates storage without uploading pixels, and the contents stay
            // undefined until rendered to.
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, type, null)

            val ids = IntArray(1)
            GLES30.glGenFramebuffers(1, ids, 0)
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, ids[0])
            GLES30.glFramebufferTexture2D(
                GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, textureId, 0
            )
            // The status is read while the new framebuffer is still bound, before the unbind on
            // the next line.
            val status = GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER)
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)
            // Cleanup on failure keeps incomplete objects from leaking. The status appears in hex
            // in the exception.
            if (status != GLES30.GL_FRAMEBUFFER_COMPLETE) {
                GLES30.glDeleteFramebuffers(1, ids, 0)
                GLES30.glDeleteTextures(1, intArrayOf(textureId), 0)
                throw IllegalStateException("Framebuffer is not complete: 0x${Integer.toHexString(status)}")
            }
            return RenderBuffer(ids[0], textureId)
        }
    }
}
