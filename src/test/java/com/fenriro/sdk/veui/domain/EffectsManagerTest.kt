/*
 * Exercises three things: placing effects on a prepared two-clip timeline, UndoRedoManager's undo
 * and redo stacks, and how a music effect's length is recalculated under speed effects. The first
 * test builds a session from two 4 s clips and lets TimelineManager prepare it. It drains the main
 * looper, derives play ranges, applies a visual effect, removes it and brings it back through an
 * undo action. Effects are found again by stableUuid. The license set before each test enables the
 * video editor, and the global Koin context is stopped after each test.
 */
package com.fenriro.sdk.veui.domain

import android.net.Uri
import android.os.Looper
import android.util.Size
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.veui.data.session.SerializableVideoPlaylist
import com.fenriro.sdk.veui.data.session.SerializableVideoSource
import com.fenriro.sdk.veui.data.session.emptySessionV2
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.recalculateEffect
import com.fenriro.sdk.veui.ui.editing.TimelineManager
import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.setLicense
import java.util.Stack
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Where effects go on the timeline, removing and undoing them, and music under speed effects. */
@RunWith(RobolectricTestRunner::class)
class EffectsManagerTest {

    @Before
    fun giveLicense() = setLicense(License(supportsVeSdk = true, postProcessingEffects = setOf(101L)))

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * A 4000 ms gallery clip under the given file name. Two of them make the 8000 ms timeline that
     * the range checks below depend on.
     */
    private fun source(name: String) = SerializableVideoSource(
        Uri.parse("file:///videos/$name"), 0, 4000, 4000, Rotation.ROTATION_0, VideoSourceType.GALLERY, false, Uri.EMPTY, true
    )

    @Test
    fun effectsGetTheirRangeAndAreRemovedAndRestoredByUndo() {
        val koin = GlobalContext.get()
        val timelineManager = koin.get<TimelineManager>()
        val effectsManager = koin.get<EffectsManager>()
        // emptySessionV2 supplies every other session field; only the playlist is replaced, with
        // two clips and no further entries.
        val session = emptySessionV2.copy(playlist = SerializableVideoPlaylist(listOf(source("a.mp4"), source("b.mp4")), emptyList()))
        timelineManager.prepare(session, Size(720, 1280), false, 0)
        // Idling the main looper runs whatever prepare left queued there, so the timeline is ready
        // before any ranges are asked for.
        shadowOf(Looper.getMainLooper()).idle()

        // single() fails the test unless exactly one visual effects provider is registered.
        val provider = koin.get<EditorEffects>().visual.single()
        val effect = Effect(title = "Acid", typeId = 2001, previewUri = Uri.parse("fx/acid"), provider = provider)

        // 3 s from the player's position, less at the end; nothing when under half a second is left.
        val params = timelineManager.createPlayRangeParams(effect, 1000, null, null)!!
        // From 1000 ms, the 3 s window ends at 4000 ms, so the boundary between the two clips does
        // not cut it short.
        assertEquals(1000L to 4000L, params.startPlaybackPositionMs to params.endPlaybackPositionMs)
        // From 6500 ms, only 1500 ms remain before the 8000 ms end, so the range is cut to
        // 6500..8000.
        assertEquals(6500L to 8000L, timelineManager.createPlayRangeParams(effect, 6500, null, null)!!.let { it.startPlaybackPositionMs to it.endPlaybackPositionMs })
        // At 7600 ms only 400 ms remain, which is under half a second, so no range is made and
        // null comes back.
        assertNull(timelineManager.createPlayRangeParams(effect, 7600, null, null))

        effectsManager.playEffect(effect, params, Size(720, 1280), null)
        // applyEffect turns the previewed effect into a timed one, starting at 1000 ms and lasting
        // 3000 ms, the length of its play range.
        val applied = effectsManager.applyEffect(null) as VisualTimedEffect
        assertEquals(1000L to 3000L, applied.startOnTimelineMs to applied.effectDurationMs)
        assertTrue(effectsManager.getEffects().any { it.stableUuid == applied.stableUuid })

        val undoRedo = UndoRedoManager()
        // The effect is removed directly and the matching action is recorded afterwards. Undoing
        // it calls setEffect, which puts the same effect object back.
        effectsManager.removeEffect(applied)
        undoRedo.add(UndoRedoManager.Action(applied, { effectsManager.setEffect(applied) }, { effectsManager.removeEffect(applied); true }))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(effectsManager.getEffects().any { it.stableUuid == applied.stableUuid })

        undoRedo.undo()!!.undoCommand()
        // After its single action is undone, nothing is left to undo and one redo is available.
        assertEquals(UndoRedoManager.State(canUndo = false, canRedo = true), undoRedo.getState())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(effectsManager.getEffects().any { it.stableUuid == applied.stableUuid })
    }

    @Test
    fun undoRedoKeepsItsStacksAndANewActionDropsTheRedos() {
        val undoRedo = UndoRedoManager()
        val log = mutableListOf<String>()
        // Each action logs its name, so the order of the log shows which stack each call drew
        // from.
        fun action(name: String) = UndoRedoManager.Action(null, { log += "undo $name" }, { log += "redo $name"; true })
        undoRedo.add(action("a"))
        undoRedo.add(action("b"))
        undoRedo.undo()!!.undoCommand()
        undoRedo.undo()!!.undoCommand()
        // With both actions undone, the undo stack is empty and undo returns null instead of
        // throwing.
        assertNull(undoRedo.undo())
        undoRedo.redo()!!.redoCommand()
        // Undo takes the latest action first, b before a; redo then brings back the last one
        // undone, a.
        assertEquals(listOf("undo b", "undo a", "redo a"), log)
        assertEquals(UndoRedoManager.State(canUndo = true, canRedo = true), undoRedo.getState())
        // Adding c after an undo empties the redo stack, so b can no longer be redone.
        undoRedo.add(action("c"))
        assertEquals(UndoRedoManager.State(canUndo = true, canRedo = false), undoRedo.getState())
    }

    @Test
    fun musicPlaysItsSourceLengthUnderSpeedEffects() {
        val music = EditorMusicEffect(
            ParcelUuid(UUID.randomUUID()), Uri.EMPTY, 4000, 0, 1000, false, 1f, 0, Uri.EMPTY, 9000, null,
            FadeEffect.EMPTY, "Song", 4000, null, MusicEffectType.TRACK
        )
        // Twice as fast from 2 s to 3 s: that second plays 2 s of the source, so the music ends 1 s earlier.
        val speed = Stack<SpeedTimedEffect>().apply {
            push(SpeedTimedEffect(VideoEffectsHelper.createSpeedEffect(2f), startTotal = 2000, endTotal = 3000))
        }
        // Only the part inside the speed interval changes. 1000 ms of timeline at 2x uses 2000 ms
        // of source, so 4000 ms of source fills 1000 + 1000 + 1000 = 3000 ms of timeline.
        assertEquals(3000L, music.recalculateEffect(speed).effectDurationMs)
        // With an empty stack, the 4000 ms source length stays the duration.
        assertEquals(4000L, music.recalculateEffect(Stack()).effectDurationMs)
    }
}
