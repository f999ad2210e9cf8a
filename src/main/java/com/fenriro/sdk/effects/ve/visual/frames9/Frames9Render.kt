package com.fenriro.sdk.effects.ve.visual.frames9

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.framesShader

/**
 * Draws the source 9 times in a 3 by 3 grid, each tile cropped to keep the picture's proportions.
 */
class Frames9Render(drawSize: Size) : ShaderEffectRenderer(framesShader(3, 3), drawSize)
