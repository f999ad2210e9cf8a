/*
 * Starts the photo editor the way the launcher does and checks what comes back while the program's
 * licence is not valid. MainActivity's "Edit photo" button starts PhotoCreationActivity for a
 * result, and that activity is already finishing once set up. Its result, handed back to the
 * launcher by the test, makes the launcher's last text line read "Edited photo: none". tearDown
 * stops the global Koin context after the test.
 */
package com.fenriro.sdk.pe

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.garnotia.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The photo editor's start: the launcher's button, with the licence the program holds (not valid). */
@RunWith(RobolectricTestRunner::class)
class PhotoEditorStartTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun launcherButtonGetsWhatTheEditorAnswersForAnInvalidLicence() {
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The launcher's content is a LinearLayout column holding the buttons and, last, the text
        // view the final check reads.
        val column = launcher.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as LinearLayout
        column.children.filterIsInstance<Button>().first { it.text == "Edit photo" }.performClick()

        val started = shadowOf(launcher).nextStartedActivityForResult
        assertEquals(PhotoCreationActivity::class.java.name, started.intent.component!!.className)
        val editor = Robolectric.buildActivity(PhotoCreationActivity::class.java, started.intent).setup().get()
        assertTrue(editor.isFinishing)

        val answer = shadowOf(editor).resultCode
        // Robolectric passes no result between activities by itself, so the editor's result code
        // and intent are delivered to the launcher for the intent it started.
        shadowOf(launcher).receiveResult(started.intent, answer, shadowOf(editor).resultIntent)
        assertEquals("Edited photo: none", (column.children.last() as TextView).text.toString())
    }
}
