/*
 * Lists the music editor's actions as subclasses of the shared timeline action type. Each action
 * carries its title string and a flag that marks it as an edit action or not.
 */
package com.fenriro.sdk.veui.data.music

import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TimelineEffectEditorAction

/** The music editor's buttons. */
sealed class MusicEffectTimelineEditorAction(titleRes: Int, isEditAction: Boolean) :
    TimelineEffectEditorAction(titleRes, isEditAction) {
    class AddTrack : MusicEffectTimelineEditorAction(R.string.action_add_music_track, false)
    class AddEffect : MusicEffectTimelineEditorAction(R.string.action_add_music_effect, false)
    class AddVoiceRecording : MusicEffectTimelineEditorAction(R.string.action_add_voice_recording, false)
    class Volume : MusicEffectTimelineEditorAction(R.string.action_volume, false)
    /**
     * Edit, Effects and Delete are flagged as edit actions. The four adding and volume actions
     * above them are not.
     */
    class Edit : MusicEffectTimelineEditorAction(R.string.action_edit, true)
    class Effects : MusicEffectTimelineEditorAction(R.string.action_effects, true)
    class Delete : MusicEffectTimelineEditorAction(R.string.action_delete, true)
}
