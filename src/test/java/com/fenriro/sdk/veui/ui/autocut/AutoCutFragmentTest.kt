package com.fenriro.sdk.veui.ui.autocut

import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.ui.autocut.AutoCutStandIn.Companion.presented
import com.fenriro.sdk.veui.ui.autocut.AutoCutStandIn.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Job 12: AutoCut over two chosen photos and the themes of the AutoCut data stand-in
 * (stubs/autocut-server); another theme is applied and its cut goes on to the editor.
 */
@RunWith(RobolectricTestRunner::class)
class AutoCutFragmentTest {

    class HostActivity : AppCompatActivity(), AutoCutFragment.OnActionCallback {
        var handedOn: List<VideoRecordRange>? = null
        override fun onAutoCutOpenEditor(videoRanges: List<VideoRecordRange>) {
            handedOn = videoRanges
        }
    }

    @get:Rule
    val folder = TemporaryFolder()

    private val standIn = AutoCutStandIn(folder)

    @After
    fun tearDown() {
        standIn.stop()
        stopKoin()
    }

    @Test(timeout = 180_000)
    fun themesLoadAnotherIsAppliedAndItsCutGoesToTheEditor() {
        standIn.start()
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val videos = listOf(standIn.photo("first.png", Color.RED), standIn.photo("second.png", Color.BLUE))
        val fragment = AutoCutFragment.newInstance(VideoRangeList(videos), false)
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment, "AutoCut").commitNow()
        try {
            // The themes load, and the first one's track plays over its cut.
            waitFor { fragment.viewModel.presented() == listOf("*FAST", "CALM") }
            val view = fragment.requireView()
            assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.autocutThemesRecyclerView).visibility)
            assertEquals(View.GONE, view.requireViewById<View>(R.id.autocutLoadingBackground).visibility)

            // Another theme: its track downloads, then it is applied.
            val list = view.requireViewById<RecyclerView>(R.id.autocutThemesRecyclerView)
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 300)
            list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            waitFor { fragment.viewModel.presented() == listOf("FAST", "*CALM") }
            val calm = fragment.viewModel.selectedTheme!!
            assertEquals(1, calm.effects.size)

            // Done hands the theme's cut on, and the editor's session and effects carry the theme.
            view.requireViewById<View>(R.id.autocutDoneButton).performClick()
            waitFor { host.handedOn != null }
            assertEquals(calm.videos, host.handedOn)
            assertEquals(videos.map { it.sourceUri }, host.handedOn!!.map { it.sourceUri }.distinct())
            val koin = GlobalContext.get()
            val saved = koin.get<EditorSessionHelper>().getAutoCutThemes()!!
            assertEquals(1 to listOf("fast", "calm"), saved.selectedThemeIndex to saved.themes.map { it.trackId })
            assertTrue(koin.get<EffectsRepository>().containsAutoCutEffects())
        } finally {
            // The screen gives its player back when it goes.
            host.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
            GlobalContext.get().get<VideoPlayerProvider>().clear(true)
        }
    }
}
