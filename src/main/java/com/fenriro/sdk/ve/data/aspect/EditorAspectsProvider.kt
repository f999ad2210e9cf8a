/*
 * Picks the aspect list from the editor mode in the extras: setBundle sets the mode and provide
 * builds the list from it.
 */
package com.fenriro.sdk.ve.data.aspect

import android.os.Bundle
import com.fenriro.sdk.ve.data.EditorAspectSettings

/**
 * 9:16 first and by default; the V2 editor also offers 1:1 and 3:4.
 */
class EditorAspectsProvider : AspectsProvider {

    /**
     * Stays false until setBundle reads true, so calling provide before setBundle gives the short
     * list.
     */
    private var useEditorV2 = false

    /**
     * A null bundle or a missing key selects the short list.
     */
    override fun setBundle(bundle: Bundle?) {
        useEditorV2 = bundle?.getBoolean(EXTRA_USE_EDITOR_V2, false) ?: false
    }

    override fun provide(): AspectsProvider.AspectsBundle {
        val aspects = if (useEditorV2) {
            listOf(
                EditorAspectSettings._9_16,
                EditorAspectSettings._4_5,
                EditorAspectSettings._1_1,
                EditorAspectSettings._3_4,
                EditorAspectSettings._4_3,
                EditorAspectSettings._16_9
            )
        } else {
            listOf(
                EditorAspectSettings._9_16,
                EditorAspectSettings._4_5,
                EditorAspectSettings._4_3,
                EditorAspectSettings._16_9
            )
        }
        // The default is the first entry, which is _9_16 in both lists.
        return AspectsProvider.AspectsBundle(aspects.first(), aspects)
    }

    private companion object {
        const val EXTRA_USE_EDITOR_V2 = "EXTRA_USE_EDITOR_V2"
    }
}
