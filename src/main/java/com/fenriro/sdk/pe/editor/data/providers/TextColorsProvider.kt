package com.fenriro.sdk.pe.editor.data.providers

import android.content.Context
import com.fenriro.sdk.pe.R

/**
 * The colours offered for text, in the order of the editTextColors array.
 */
class TextColorsProvider {

    fun provideColorsList(context: Context): List<Int> {
        val colors = context.resources.obtainTypedArray(R.array.editTextColors)
        return try {
            (0 until colors.length()).map { colors.getColor(it, 0) }
        } finally {
            colors.recycle()
        }
    }
}
