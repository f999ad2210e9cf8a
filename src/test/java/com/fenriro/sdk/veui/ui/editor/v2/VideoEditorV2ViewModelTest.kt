package com.fenriro.sdk.veui.ui.editor.v2

import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.SurfaceView
import org.robolectric.RuntimeEnvironment
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.photoClip
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.domain.UndoRedoManager
import com.fenriro.sdk.veui.ui.editing.TrimmerAction
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The V2 editor's view model as Koin makes it splits, trims, deletes and speeds up clips, and undoes and redoes. */
@RunWith(RobolectricTestRunner::class)
class VideoEditorV2ViewModelTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun giveLicense() {
        // Speed effect 201 (rapid) is the licence's only post-processing effect.
        giveLicenseAndEgl(License(supportsVeSdk = true, postProcessingEffects = setOf(201L)))
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** The player reports a position, as it does while it shows a frame. */
    private fun playerAt(positionMs: Int) {
        val helper = GlobalContext.get().get<VideoPlayerStateHelper>()
        (VideoPlayerStateHelper::class.java.getDeclaredField("playerCallback").apply { isAccessible = true }.get(helper) as VideoPlayer.Callback)
            .onVideoPositionChanged(positionMs)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the editor's view model on [clips] as the editor's screen does, and runs [check] on it. */
    private fun editing(clips: List<VideoRecordRange>, check: (VideoEditorV2ViewModel) -> Unit) {
        val koin = GlobalContext.get()
        val viewModel = koin.get<VideoEditorV2ViewModel>()
        val surface = SurfaceView(RuntimeEnvironment.getApplication()).holder
        // What the editor's screen watches.
        viewModel.videoPlaylistData.observeForever {}
        viewModel.contentData.observeForever {}
        viewModel.onCreate(koin.get<EditorSessionHelper>().startEditorSessionV2(clips), false, surface)
        // The rules run off the player's own threads: its stand-in is given back at once.
        koin.get<VideoPlayerStateHelper>().release(surface)
        try {
            check(viewModel)
        } finally {
            // The editor gives its player back when it goes.
            viewModel.release(surface, true)
            koin.get<VideoPlayerProvider>().clear(true)
        }
    }

    @Test(timeout = 120_000)
    fun splitsTrimsDeletesAndSpeedsUpWithUndoAndRedo() {
        editing(listOf(folder.photoClip("red.png", Color.RED), folder.photoClip("blue.png", Color.BLUE))) { checkEditing(it) }
    }

    @Test(timeout = 120_000)
    fun deletingAClipBeforeThePlayingOneGoesOnWithThePlayingOne() {
        val clips = listOf(
            folder.photoClip("red.png", Color.RED, 3000), folder.photoClip("green.png", Color.GREEN, 1000),
            folder.photoClip("blue.png", Color.BLUE, 2000)
        )
        editing(clips) { viewModel ->
            shadowOf(Looper.getMainLooper()).idle()
            viewModel.handleVideoTimelineSelection(viewModel.videoPlaylistData.value!!.videos.first())
            // The blue clip (4000..6000 ms) is playing when the first one is deleted.
            playerAt(4500)
            viewModel.handleEffectAction(TrimmerAction.Delete(true))
            val playlist = viewModel.videoPlaylistData.value!!
            assertEquals(listOf(1000L, 2000L), playlist.videos.map { it.providePlaybackDurationMs() })
            // The player is sent into the blue clip, now at 1000..3000 ms.
            assertTrue("seek to ${playlist.seekPositionMs}", playlist.seekPositionMs in 1000L until 3000L)
        }
    }

    private fun checkEditing(viewModel: VideoEditorV2ViewModel) {
        shadowOf(Looper.getMainLooper()).idle()
        fun clips() = viewModel.videoPlaylistData.value!!.videos
        fun durations() = clips().map { it.providePlaybackDurationMs() }
        fun total() = viewModel.durationStatusData.value!!.valueMs
        // A tap on the timeline's clip selects it (a tap on the selected one unselects it).
        fun select(clip: VideoRecordRange) {
            if (viewModel.selectedVideoData.value?.mediaId != clip.mediaId) viewModel.handleVideoTimelineSelection(clip)
        }
        assertEquals(listOf(5000L, 5000L), durations())
        val (redId, blueId) = clips().map { it.mediaId }

        // Split at the player's position: the first part ends there, the second keeps the clip's id.
        playerAt(2000)
        val at = viewModel.playerPositionMs
        select(clips().first())
        viewModel.handleEffectAction(TrimmerAction.Split(true))
        assertEquals(listOf(at, 4999 - at, 5000L), durations())
        assertEquals(redId, clips()[1].mediaId)
        assertEquals(UndoRedoManager.State(canUndo = true, canRedo = false), viewModel.undoRedoStateData.value)
        viewModel.undo()
        assertEquals(listOf(redId, blueId) to listOf(5000L, 5000L), clips().map { it.mediaId } to durations())
        assertEquals(UndoRedoManager.State(canUndo = false, canRedo = true), viewModel.undoRedoStateData.value)
        viewModel.redo()
        assertEquals(3, clips().size)
        viewModel.undo()

        // Too near the clip's end (under 1 s left) the split is refused and leaves no step to undo.
        select(clips().first())
        playerAt(4500)
        viewModel.handleEffectAction(TrimmerAction.Split(true))
        assertEquals(2, clips().size)
        assertEquals(UndoRedoManager.State(canUndo = false, canRedo = true), viewModel.undoRedoStateData.value)

        // A trimmed clip (from the timeline) is undone to its first length.
        viewModel.updateVideo(clips()[1].copy(playToMs = 3000))
        assertEquals(listOf(5000L, 3000L) to 8000L, durations() to total())
        viewModel.undo()
        assertEquals(listOf(5000L, 5000L) to 10_000L, durations() to total())

        // Delete the selected clip; the last one left cannot be deleted; undo brings it back.
        select(clips()[1])
        viewModel.handleEffectAction(TrimmerAction.Delete(true))
        assertEquals(listOf(redId) to 5000L, clips().map { it.mediaId } to total())
        select(clips().single())
        viewModel.handleEffectAction(TrimmerAction.Delete(true))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, clips().size)
        assertNotNull(viewModel.errorMessageData.value)
        viewModel.undo()
        assertEquals(listOf(redId, blueId) to blueId, clips().map { it.mediaId } to viewModel.selectedVideoData.value?.mediaId)

        // Speed: the time effect picked in the speed sheet reaches the player; deleted, then undone.
        val provider = viewModel.provideTimeEffects().single()
        viewModel.playEffectInternal(Effect("Rapid", 2002, Uri.parse(provider.id), provider = provider), null)
        fun content() = viewModel.contentData.value!!
        assertEquals(2f, content().playbackEffects.speedStack.single().drawable.speed)
        viewModel.deleteSelectedEffect()
        assertEquals(0, content().playbackEffects.speedStack.size + content().timelineEffects.count { it is SpeedTimedEffect })
        viewModel.undo()
        assertEquals(1, content().timelineEffects.count { it is SpeedTimedEffect })
        assertEquals(2f, content().playbackEffects.speedStack.single().drawable.speed)
    }
}
