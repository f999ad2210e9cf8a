/*
 * Robolectric tests of the program's start: the manifest's Application must already have started
 * Koin, and the launch intent must name MainActivity and show it. The "Record video" button must
 * open VideoCreationActivity for a result, which closes at once without a valid licence, and that
 * result must reach the launcher's result text.
 */
package com.garnotia

import android.widget.Button
import android.widget.TextView
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LauncherTest {

    @After
    fun tearDown() {
        // Koin's global context outlives each test's application, so it is stopped here to let the
        // next test start it again.
        stopKoin()
    }

    @Test
    fun programStartsWithKoinAndOpensTheLauncher() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        assertTrue(GlobalContext.getOrNull() != null)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        // setup() takes the activity through create, start and resume and makes it visible.
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertTrue(activity.window.decorView.isShown)
    }

    /**
     * The video starts stay behind the licence check. The program's token is no valid
     * licence, so the video creation screen closes at once and the launcher says so.
     */
    @Test
    fun recordVideoWithoutLicenceClosesAndTheLauncherShowsNoExport() {
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first child of the content frame is taken as the launcher's column, whose last view
        // is the result text.
        val column = launcher.requireViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup
        val views = (0 until column.childCount).map { column.getChildAt(it) }
        views.filterIsInstance<Button>().first { it.text == "Record video" }.performClick()
        // If the click started nothing for a result, this is null and the test fails at
        // started.intent.
        val started = shadowOf(launcher).nextStartedActivityForResult
        assertEquals(VideoCreationActivity::class.java.name, started.intent.component!!.className)

        val video = Robolectric.buildActivity(VideoCreationActivity::class.java, started.intent).setup().get()
        assertTrue(video.isFinishing)
        assertTrue(!video.binding.revokedLicenseParentView.root.isShown)
        val result = shadowOf(video)
        // The finished screen's result code and data go back to the launcher under the intent it
        // was started with.
        shadowOf(launcher).receiveResult(started.intent, result.resultCode, result.resultIntent)
        assertEquals("Exported video: Inactive", (views.last() as TextView).text.toString())
    }
}
