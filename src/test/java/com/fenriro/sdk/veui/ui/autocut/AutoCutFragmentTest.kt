/*
 * Drives the whole AutoCut path through a real VideoCreationActivity, started from the editor over
 * two described videos, with AutoCutStandIn serving the theme data and tracks. waitFor idles the
 * main looper and advances the clock until each condition holds, so every step waits for
 * asynchronous loading rather than a fixed delay. After Done, the results are read back from Koin
 * singletons and from the editor's view model: the saved themes, the AutoCut effects, the music
 * effect and the video ranges. tearDown stops the activity only if it was started, then stops
 * AutoCutStandIn, clears the license and releases the editor player.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.describedVideo
import com.fenriro.sdk.setLicense
import com.fenriro.sdk.startBehindLicence
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.ui.autocut.AutoCutStandIn.Companion.CALM
import com.fenriro.sdk.veui.ui.autocut.AutoCutStandIn.Companion.FAST
import com.fenriro.sdk.veui.ui.autocut.AutoCutStandIn.Companion.presented
import com.fenriro.sdk.veui.ui.autocut.AutoCutStandIn.Companion.waitFor
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.editor.v2.releaseEditorPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/**
 * AutoCut from the editor's start: its AutoCut button opens AutoCut over the two videos with the
 * themes of the AutoCut data stand-in (stubs/autocut-server) whose tracks the music service
 * (stubs/feedfm-server) has; another theme is applied and Done hands its cut, effects and track
 * to the editor.
 */
@RunWith(RobolectricTestRunner::class)
class AutoCutFragmentTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * It only keeps the rule's folder here. The folder is first used by start, inside the test
     * body, after the rule has created it.
     */
    private val standIn = AutoCutStandIn(folder)
    private lateinit var controller: ActivityController<VideoCreationActivity>

    @After
    fun tearDown() {
        // controller is lateinit; the check keeps tearDown from throwing when the test failed
        // before the activity was started.
        if (this::controller.isInitialized) controller.pause().stop().destroy()
        standIn.stop()
        // Resetting to License.EMPTY keeps the AutoCut license from carrying into the next test.
        setLicense(License.EMPTY)
        releaseEditorPlayer()
    }

    /**
     * Waits until the fragment under the tag is resumed, then returns it. The non-null assertion
     * holds because waitFor only returns once that lookup has succeeded.
     */
    private fun VideoCreationActivity.shows(tag: String): Fragment {
        waitFor { supportFragmentManager.findFragmentByTag(tag)?.isResumed == true }
        return supportFragmentManager.findFragmentByTag(tag)!!
    }

    @Test(timeout = 180_000)
    fun themesLoadAnotherIsAppliedAndItsCutGoesToTheEditor() {
        standIn.start()
        val videos = arrayOf(folder.describedVideo("first.mp4"), folder.describedVideo("second.mp4"))
        // The activity starts under AutoCutStandIn.LICENSE, which enables AutoCut and the music
        // service.
        controller = startBehindLicence(VideoCreationActivity.startFromEditor(RuntimeEnvironment.getApplication(), videos), AutoCutStandIn.LICENSE)
        val activity = controller.get()
        activity.shows("EditorFragment").requireView().requireViewById<View>(R.id.editorAutoCutBtn).performClick()
        val fragment = activity.shows("AutoCut") as AutoCutFragment

        // The themes whose tracks the service has load, and the first one's track plays over its cut.
        waitFor { fragment.viewModel.presented() == listOf("*FAST", "CALM") }
        val view = fragment.requireView()
        // Once the themes are shown, the theme list is visible and the loading background is
        // hidden.
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.autocutThemesRecyclerView).visibility)
        assertEquals(View.GONE, view.requireViewById<View>(R.id.autocutLoadingBackground).visibility)

        // Another theme: its track downloads, then it is applied.
        val list = view.requireViewById<RecyclerView>(R.id.autocutThemesRecyclerView)
        // Measuring and laying out the list at 1000 x 300 px makes it bind view holders, so
        // findViewHolderForAdapterPosition(1) returns the second theme instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 300)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { fragment.viewModel.presented() == listOf("FAST", "*CALM") }
        // The applied theme is CALM. Its data has one interval with one visual effect, hence
        // exactly one effect.
        val calm = fragment.viewModel.selectedTheme!!
        assertEquals(1, calm.effects.size)
        // distinct and sorted make the check ignore repeats and order: the cut must draw on both
        // given videos and on nothing else.
        assertEquals(videos.toList(), calm.videos.map { it.sourceUri }.distinct().sorted())

        // Done: the editor again, with the theme's cut, effects and track as its music.
        view.requireViewById<View>(R.id.autocutDoneButton).performClick()
        activity.shows("EditorFragment")
        val koin = GlobalContext.get()
        val saved = koin.get<EditorSessionHelper>().getAutoCutThemes()!!
        // FAST is shown first, so CALM at index 1 is the selected theme, and the saved themes keep
        // the order in which they were shown.
        assertEquals(1 to listOf(FAST, CALM), saved.selectedThemeIndex to saved.themes.map { it.trackId })
        assertTrue(koin.get<EffectsRepository>().containsAutoCutEffects())
        val editor = activity.getViewModel<EditorViewModel>()
        // The track name arrives asynchronously, so the test waits for it before comparing.
        waitFor { editor.autoCutTrackName.value != null }
        assertEquals("CALM", editor.autoCutTrackName.value)
        assertEquals("CALM", editor.musicTrack?.title)
        // Exactly one music effect is left in the repository, and it is the CALM track.
        assertEquals(listOf("CALM"), koin.get<EffectsRepository>().musicEffects.map { (it as EditorMusicEffect).sourceTitle })
        // The editor's ranges must match the theme's cut clip for clip and in order, compared by
        // source and play bounds.
        assertEquals(calm.videos.map { Triple(it.sourceUri, it.playFromMs, it.playToMs) }, editor.provideVideoRanges(VideoRangeList(emptyList())).data.map { Triple(it.sourceUri, it.playFromMs, it.playToMs) })
    }
}
