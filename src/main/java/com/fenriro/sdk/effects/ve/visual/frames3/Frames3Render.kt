package com.fenriro.sdk.effects.ve.visual.frames3

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.framesShader

/**
 * Draws the source 3 times in three rows, each tile cropped to keep the picture's proportions.
 */
class Frames3Render(drawSize: Size) : ShaderEffectRenderer(framesShader(1, 3), drawSize)
