package com.fenriro.sdk.veui.ui.editor.v2

import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.StandInServer
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.flow.VideoCreationViewModel
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.photoClip
import com.fenriro.sdk.veui.ui.editing.EffectType
import com.fenriro.sdk.veui.ui.editing.EffectTypeAdapter
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import com.fenriro.sdk.veui.ui.editor.EditorFragmentTest
import com.fenriro.sdk.veui.ui.sticker.EditorStickersDialog
import com.fenriro.sdk.veui.ui.sticker.EditorStickersDialogTest
import com.fenriro.sdk.waitForFrames
import java.io.File
import java.time.Duration
import kotlin.reflect.KClass
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowSystemClock

/** The V2 editor as the flow opens it splits, speeds up, turns down and deletes clips, adds an effect and a sticker and goes on. */
@RunWith(RobolectricTestRunner::class)
class VideoEditorV2FragmentTest {

    /** Opens the sticker picker and hands the sticker picked to the editor, as VideoCreationActivity does. */
    class HostActivity : EditorFragmentTest.HostActivity(), OnObjectEffectEditorActionHandler, OnStickerEffectChangeHandler {
        override fun handleAddObjectEffect(type: KClass<out ObjectEffect>, effect: ObjectEffect?) =
            EditorStickersDialog.newInstance().show(supportFragmentManager, "EditorStickersDialog")
        override fun handleOpenObjectEffectEditor(fragment: Fragment, tag: String) = Unit
        override fun onStickerEffectAdded(params: StickerEffectCreationParams) =
            supportFragmentManager.fragments.filterIsInstance<OnStickerEffectChangeHandler>().first().onStickerEffectAdded(params)
    }

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        // Visual effect 101 and speed effect 201 (rapid) are the licence's post-processing effects.
        giveLicenseAndEgl(License(supportsVeSdk = true, postProcessingEffects = setOf(101L, 201L)))
        // The sticker picker lists the GIFs of the GIF service stand-in.
        val gifs = folder.newFolder("gifs").also { File(it, "happy_cat.gif").writeBytes(EditorStickersDialogTest.gif) }
        server = StandInServer("gif", "--dir", gifs.path)
        loadKoinModules(module { single(named("giphyApiUrl")) { server.address } })
    }

    @After
    fun tearDown() {
        server.stop()
        releaseEditorPlayer()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits while time passes, as on a device (clicks fire once per interval). */
    private fun waitFor(condition: () -> Boolean) = waitForFrames(condition)

    private fun View.tap(id: Int) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        requireViewById<View>(id).performClick()
        idle()
    }

    private fun RecyclerView.click(position: Int) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        waitFor { findViewHolderForAdapterPosition(position)?.itemView?.isEnabled == true }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun VideoEditorV2Fragment.sheet(tag: String): View {
        waitFor { (childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.view != null }
        return childFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    @Test(timeout = 120_000)
    fun splitsSpeedsUpTurnsDownDeletesAddsAnEffectAndGoesOn() {
        val koin = GlobalContext.get()
        ShadowStatFs.registerStats(koin.get<EditorSessionHelper>().getMoviesStorage(), 1_000_000, 1_000_000, 1_000_000)
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // As VideoCreationActivity opens the V2 editor with the chosen videos.
        val args = koin.get<VideoCreationViewModel>().apply { onCreate(Bundle()) }
            .startEditorSessionV2(listOf(folder.photoClip("red.png", Color.RED), folder.photoClip("blue.png", Color.BLUE)), true)
        val fragment = VideoEditorV2Fragment.newInstance(args)
        host.supportFragmentManager.replaceFragment(fragment, "VEV2EditorFragment", android.R.id.content, true, true)
        idle()
        val model = fragment.viewModel
        val view = fragment.requireView()
        val timeline = view.requireViewById<TimelineContainerV2View>(R.id.editorTimelineView)
        val actions = view.requireViewById<RecyclerView>(R.id.trimmerActionsRecyclerView)
        fun clips() = model.videoPlaylistData.value!!.videos
        // A tap on a clip of the timeline selects it.
        fun select(index: Int) {
            if (model.selectedVideoData.value?.mediaId != clips()[index].mediaId) timeline.actionCallback!!.onVideoRangeClicked(clips()[index])
            idle()
        }

        // The timeline shows the two videos, 10 s in all.
        waitFor { model.videoPlaylistData.value?.videos?.size == 2 && timeline.binding.timelineVideoTimelineView.getImageAreaRange() > 0 }
        assertEquals(10_000L, model.durationStatusData.value!!.valueMs)

        // Split the first clip where the player stands (the clip's actions: split, volume, speed, crop, delete).
        if (model.playerPlayingData.value == true) view.tap(R.id.playButton)
        select(0)
        assertEquals(View.VISIBLE, actions.visibility)
        val helper = koin.get<VideoPlayerStateHelper>()
        (VideoPlayerStateHelper::class.java.getDeclaredField("playerCallback").apply { isAccessible = true }.get(helper) as VideoPlayer.Callback)
            .onVideoPositionChanged(2000)
        idle()
        val at = model.playerPositionMs
        actions.click(0)
        assertEquals(listOf(at, 4999 - at, 5000L), clips().map { it.providePlaybackDurationMs() })
        // Undo and redo stay off the screen (SUPPORTS_UNDO_REDO is false); the view model keeps the step.
        assertNotEquals(View.VISIBLE, view.requireViewById<View>(R.id.undoView).visibility)
        assertTrue(model.undoRedoStateData.value!!.canUndo)
        model.undo()
        assertEquals(2, clips().size)
        model.redo()
        assertEquals(3, clips().size)

        // Speed from its sheet: the rapid effect is played from the timeline's position.
        select(0)
        actions.click(2)
        fragment.sheet("SpeedV2BottomSheet").apply {
            requireViewById<RecyclerView>(R.id.effectsRv).click(0)
            tap(R.id.doneView)
        }
        waitFor { model.contentData.value!!.playbackEffects.speedStack.size == 1 }

        // The videos' volume from its sheet, kept on Done.
        select(0)
        actions.click(1)
        fragment.sheet("EditVolumeV2").apply {
            requireViewById<SeekBar>(R.id.volumeSeekbar).progress = 40
            tap(R.id.doneView)
        }
        waitFor { fragment.childFragmentManager.findFragmentByTag("EditVolumeV2") == null }

        // Delete the last clip.
        select(2)
        actions.click(4)
        waitFor { clips().size == 2 }

        // A visual effect from the effects sheet.
        view.tap(R.id.effectsBack)
        val types = view.requireViewById<RecyclerView>(R.id.effectsRecyclerView)
        types.click((types.adapter as EffectTypeAdapter).currentList.indexOfFirst { it.data == EffectType.VISUAL })
        fragment.sheet("EffectsV2BottomSheet").apply {
            val list = requireViewById<RecyclerView>(R.id.effectsRv)
            waitFor { (list.adapter?.itemCount ?: 0) > 0 }
            list.click(list.adapter!!.itemCount - 1)
            repeat(20) { idle(); Thread.sleep(10) }
            tap(R.id.doneView)
        }
        waitFor { model.contentData.value!!.playbackEffects.visualStack.size == 1 }

        // A sticker: back from the effect, the stickers type opens the picker, which lists the stand-in's GIF; the one tapped is on the timeline.
        view.tap(R.id.effectsBack)
        val stickers = (types.adapter as EffectTypeAdapter).currentList.indexOfFirst { it.data == EffectType.STICKERS }
        types.scrollToPosition(stickers)
        types.click(stickers)
        waitFor { (host.supportFragmentManager.findFragmentByTag("EditorStickersDialog") as? DialogFragment)?.view != null }
        host.supportFragmentManager.findFragmentByTag("EditorStickersDialog")!!.requireView()
            .requireViewById<RecyclerView>(R.id.editorStickersRv).click(0)
        waitFor { model.contentData.value!!.timelineEffects.any { it is ObjectEffect.StickerEffect && it.title == "happy cat" } }

        // Next hands the edited session on to the export.
        view.tap(R.id.editorNextButton)
        waitFor { host.next != null }
        val exported = koin.get<ExportParamsHolder>().exportTaskParams!!
        assertEquals(listOf(at, 4999 - at), exported.videos.data.map { it.providePlaybackDurationMs() })
        assertEquals(1, exported.effects.speedStack.size)
        // The visual effect (type 1) and the sticker are drawn on the video.
        assertEquals(1, exported.effects.visualStack.count { it.drawable.type == 1 })
        assertEquals(2, exported.effects.visualStack.size)
        assertEquals(0.4f, exported.videoVolume, 0.01f)
    }
}
