package com.fenriro.sdk.effects.ve.visual.frames4

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.framesShader

/**
 * Draws the source 4 times in a 2 by 2 grid, each tile cropped to keep the picture's proportions.
 */
class Frames4Render(drawSize: Size) : ShaderEffectRenderer(framesShader(2, 2), drawSize)
