package com.fenriro.sdk.effects.ve.visual.frames6

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.framesShader

/**
 * Draws the source 6 times in two columns of three rows, each tile cropped to keep the picture's proportions.
 */
class Frames6Render(drawSize: Size) : ShaderEffectRenderer(framesShader(2, 3), drawSize)
