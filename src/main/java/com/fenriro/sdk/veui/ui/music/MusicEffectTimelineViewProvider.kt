/*
 * Builds the music editor's timeline blocks for EditorMusicEffect entries. Each block is a
 * single-line white TextView showing the effect's extended name, with a background colour picked
 * by the effect's type and an outline drawable. provideView creates the label once, and updateView
 * only rewrites the text of the view it is handed.
 */
package com.fenriro.sdk.veui.ui.music

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.getExtendedName

/** The music editor's timeline blocks: the track's or voice-over's name, green or blue. */
internal class MusicEffectTimelineViewProvider : TimelineViewProvider {

    override fun provideView(context: Context, effect: TimedEffect, timeMsPerPixel: Double): View =
        TextView(context).apply {
            id = R.id.musicTimelineEffectTitle
            gravity = Gravity.CENTER_VERTICAL
            setSingleLine()
            setTextColor(Color.WHITE)
            // A non-music effect gets a null title, so the label stays empty.
            text = (effect as? EditorMusicEffect)?.getExtendedName()
        }

    override fun updateView(view: View, newEffect: TimedEffect, previousEffect: TimedEffect, timeMsPerPixel: Double) {
        (view as? TextView)?.text = (newEffect as? EditorMusicEffect)?.getExtendedName()
    }

    override fun provideBackgroundColor(context: Context, timedEffect: TimedEffect, alpha: Int, editorV2: Boolean): Int {
        // Anything that is not a voice-over takes the track colour, including an effect that is
        // not an EditorMusicEffect. mutateColor is then given the alpha.
        val voice = (timedEffect as? EditorMusicEffect)?.type == MusicEffectType.VOICE
        return (if (voice) VOICE_COLOR else TRACK_COLOR).mutateColor(alpha)
    }

    override fun provideBackgroundOutlineResource(view: View): Int = R.drawable.bg_timeline_music

    private companion object {
        val TRACK_COLOR = Color.rgb(0x2E, 0x7D, 0x32)
        val VOICE_COLOR = Color.rgb(0x15, 0x65, 0xC0)
    }
}
