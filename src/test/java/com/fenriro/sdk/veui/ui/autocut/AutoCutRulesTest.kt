/*
 * Tests AutoCutViewModel from Koin directly, without a screen, against AutoCutStandIn. It covers a
 * failed data load and its restart, a track that cannot download and its retry, and restoring a
 * saved theme in the next visit's view model. The inputs are two 2 s photo clips whose file names
 * carry System.nanoTime, so each call writes fresh files. Every state is polled through waitFor
 * and presented, which stars the applied theme.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.graphics.Color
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
import org.robolectric.RobolectricTestRunner

/** AutoCut's rules: a failed load or track, the retry, and the theme kept for the next visit. */
@RunWith(RobolectricTestRunner::class)
class AutoCutRulesTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val standIn = AutoCutStandIn(folder)

    @After
    fun tearDown() {
        standIn.stop()
        stopKoin()
    }

    private fun viewModel() = GlobalContext.get().get<AutoCutViewModel>()

    private fun videos() = listOf(standIn.photo("a${System.nanoTime()}.png", Color.RED), standIn.photo("b${System.nanoTime()}.png", Color.BLUE))

    @Test(timeout = 120_000)
    fun themesThatCannotLoadShowTheErrorAndRestartLoadsThemAgain() {
        // withData = false leaves the theme data out, so the first load ends in the Error state.
        standIn.start(withData = false)
        val viewModel = viewModel()
        viewModel.init(videos())
        waitFor { viewModel.screenState.value == AutoCutState.Error }

        // The data is written only now, so restart's second load yields the two themes with FAST
        // applied.
        standIn.writeData()
        viewModel.restart()
        waitFor { viewModel.presented() == listOf("*FAST", "CALM") }
    }

    @Test(timeout = 120_000)
    fun aTrackThatCannotDownloadAsksToRetryAndTheRetryAppliesIt() {
        standIn.start()
        val viewModel = viewModel()
        viewModel.init(videos())
        waitFor { viewModel.presented() == listOf("*FAST", "CALM") }
        // CALM's file is deleted after the themes have loaded, so applying CALM fails at its
        // download.
        standIn.removeTrack("calm")

        val calm = viewModel.screenState.value.let { it as AutoCutState.Presenting }.themes[1].data
        viewModel.applyTheme(calm)
        // getContentIfNotHandled consumes the event; a non-null value means the retry dialog was
        // requested.
        waitFor { viewModel.showTryAgainDialog.value?.getContentIfNotHandled() != null }
        // The failed download closes its progress dialog and leaves FAST applied.
        assertEquals(DownloadingDialogState.Close, viewModel.downloadingDialogState.value)
        assertEquals(listOf("*FAST", "CALM"), viewModel.presented())

        standIn.addTrack("calm")
        // With the file back, the retry downloads CALM and applies it.
        viewModel.retryTheme()
        waitFor { viewModel.presented() == listOf("FAST", "*CALM") }
    }

    @Test(timeout = 120_000)
    fun theSavedThemeComesBackWithItsCutAndEffects() {
        standIn.start()
        val videos = videos()
        val first = viewModel()
        first.init(videos)
        waitFor { first.presented() == listOf("*FAST", "CALM") }
        first.applyTheme((first.screenState.value as AutoCutState.Presenting).themes[1].data)
        waitFor { first.presented() == listOf("FAST", "*CALM") }
        val calm = first.selectedTheme!!
        // Saving here is what the next view model's init restores from.
        first.saveTheme(isOpenedFromEditor = true)

        // The next visit restores the saved themes instead of making them again.
        val next = viewModel()
        next.init(videos)
        // Restoring is checked right after init, before waitFor lets any queued work run.
        assertTrue(next.screenState.value is AutoCutState.Restoring)
        waitFor { next.presented() == listOf("FAST", "*CALM") }
        val restored = next.selectedTheme!!
        // The cut is compared by source and play bounds, and the effects by drawable class and
        // timeline bounds, not by object identity.
        assertEquals(calm.videos.map { Triple(it.sourceUri, it.playFromMs, it.playToMs) }, restored.videos.map { Triple(it.sourceUri, it.playFromMs, it.playToMs) })
        assertEquals(calm.effects.map { Triple(it.drawable.javaClass, it.startTotal, it.endTotal) }, restored.effects.map { Triple(it.drawable.javaClass, it.startTotal, it.endTotal) })
    }
}
