package com.fenriro.sdk.veui.session

import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.data.session.toEditorMusicEffect
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.ext.asSerializableList

/**
 * The music of the editing session, kept in memory and in the session of the current draft.
 */
class EditorSessionProvider(
    private val sessionHelper: EditorSessionHelper,
    private val editorEffects: EditorEffects,
) {
    private var musicEffects: List<EditorMusicEffect>? = null

    /** The session's music, read from the session when none was set. */
    fun getMusicEffects(): List<EditorMusicEffect> =
        musicEffects ?: sessionHelper.getMusicEffects().toEditorMusicEffect(editorEffects).also { musicEffects = it }

    fun setMusicEffects(effects: List<MusicEffect>) {
        musicEffects = effects.filterIsInstance<EditorMusicEffect>()
        sessionHelper.addMusicEffects(effects)
    }

    /** Forgets the session's music; the next read comes from the stored session. */
    fun clearSession() {
        musicEffects = null
    }

    /** Writes the session's music into the session of the draft that is now current. */
    fun updateParentEffects() {
        sessionHelper.addMusicEffects(getMusicEffects().asSerializableList())
    }
}
