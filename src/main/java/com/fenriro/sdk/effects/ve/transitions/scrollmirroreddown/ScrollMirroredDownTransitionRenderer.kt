package com.fenriro.sdk.effects.ve.transitions.scrollmirroreddown

import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer
import com.fenriro.sdk.effects.ve.transitions.scrollmirroredup.FRAGMENT_SHADER
import com.fenriro.sdk.effects.ve.transitions.scrollmirroredup.VERTEX_SHADER

/**
 * The vertical mirrored scroll of ScrollMirroredUpTransitionRenderer with FLIP_DIRECTION defined,
 * so the offset is subtracted and the picture moves the other way.
 */
class ScrollMirroredDownTransitionRenderer(
    drawSize: Size,
    private val effectDuration: Float
) : AdaptiveVisualEffectRenderer(
    VERTEX_SHADER,
    FRAGMENT_SHADER.replace("//#define FLIP_DIRECTION", "#define FLIP_DIRECTION"),
    drawSize
) {

    private val uniformDuration = GLES20.glGetUniformLocation(mProgramHandle, "effectDuration")

    override fun setupRender(time: Float) {
        GLES20.glUniform1f(uniformDuration, effectDuration)
    }
}
