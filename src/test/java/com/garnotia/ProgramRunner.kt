/*
 * Drives the program step by step over a back stack of activity controllers. start pushes an
 * activity and sets it up. perform acts on the top activity, then settle follows the starts and
 * finishes that this caused. show then prints and renders every shown window, dialogs included,
 * which it finds through the window manager's root views. The launcher must be started first,
 * because top() needs a non-empty stack.
 */
package com.garnotia

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Starts the program under Robolectric as a person would: the Application from the manifest,
 * then the launcher, then the steps of -Dsteps (separated by '|'):
 * `tap:<id name or text>`, `type:<id name>=<text>` (or `type:<text>` into the focused field),
 * `back`, `wait:<seconds>`. After each step it prints the visible views and writes
 * target/screens/step-N.png. Run with `bash run.sh STEP...` (README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProgramRunner {

    /**
     * The last element is the foreground activity; the first one, the launcher, is never popped.
     */
    private val stack = ArrayDeque<ActivityController<out Activity>>()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun run() {
        val launcher = RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().packageName)!!
        start(launcher)
        show(0, "start")
        // A missing or blank property gives no steps, and "tap:OK| |back" gives two steps.
        val steps = System.getProperty("steps").orEmpty().split('|').map { it.trim() }
            .filter { it.isNotEmpty() }
        steps.forEachIndexed { index, step ->
            perform(step)
            show(index + 1, step)
        }
    }

    private fun top(): Activity = stack.last().get()

    private fun start(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        // The controller is kept so that the activity can later be paused, stopped and destroyed.
        stack.addLast(Robolectric.buildActivity(type, intent).setup())
    }

    private fun perform(step: String) {
        val verb = step.substringBefore(':')
        // "type:name=Ann" splits into "type" and "name=Ann". "back" has no colon, so the whole
        // step is the verb and the argument is empty.
        val arg = step.substringAfter(':', "")
        when (verb) {
            "tap" -> (findView(arg) ?: error("no view '$arg'")).performClick()
            "type" -> {
                // With '=', the part before it names the field, and the step throws if that view
                // is missing or is not an EditText. Without '=', the focused EditText is used, or
                // else the first one shown.
                val field = if (arg.contains('=')) findView(arg.substringBefore('=')) as EditText
                else top().currentFocus as? EditText ?: visibleViews().filterIsInstance<EditText>().first()
                field.setText(if (arg.contains('=')) arg.substringAfter('=') else arg)
            }
            "back" -> {
                // Both press and release are sent, because an activity acts on the back key only
                // when it is released after being pressed.
                top().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                top().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            }
            "wait" -> {
                // "wait:2.5" waits 2500 ms; a missing or unreadable number waits 1 s.
                val end = System.currentTimeMillis() + (arg.toDoubleOrNull() ?: 1.0).times(1000).toLong()
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(50)
                    // Real time passes for background threads, while the looper's clock moves 50
                    // ms each round so that delayed main-thread work comes due.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                }
            }
            else -> error("unknown step '$step'")
        }
        settle()
    }

    /** Runs the main looper, follows started activities and hands finished ones' results back. */
    private fun settle() {
        // Each round handles one start or one finish, for at most 20 rounds; a longer chain is
        // left where it stops.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            val activity = top()
            val shadow = shadowOf(activity)
            val forResult = shadow.nextStartedActivityForResult
            // A start for a result is taken first, else a plain start recorded on the application;
            // an intent without a component is ignored.
            val started = forResult?.intent ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (started?.component != null) {
                start(started)
                return@repeat
            }
            if (activity.isFinishing && stack.size > 1) {
                val finished = stack.removeLast()
                val result = shadowOf(finished.get())
                finished.pause().stop().destroy()
                stack.last().resume()
                // The result is handed back after the activity below is resumed, matched by the
                // intent the finished activity was started with.
                shadowOf(top()).receiveResult(finished.intent, result.resultCode, result.resultIntent)
            } else {
                return
            }
        }
    }

    private fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        // The hidden mViews field holds the root view of each window added through the window
        // manager, so dialogs and popups are seen as well as the activity.
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(instance) as List<View>).filter { it.isShown }
    }

    private fun visibleViews(): List<View> {
        val out = mutableListOf<View>()
        fun walk(view: View) {
            if (!view.isShown) return
            // Parents come before their children, and windows come in the order they were added,
            // so findView's last match lies in the latest window.
            out += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        roots().forEach(::walk)
        return out
    }

    /**
     * Views without an id, or whose id has no resource name, get an empty name.
     */
    private fun idName(view: View): String =
        if (view.id == View.NO_ID) "" else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("")

    private fun findView(key: String): View? = visibleViews().lastOrNull {
        idName(it) == key || (it as? TextView)?.text?.toString() == key
    }

    private fun show(index: Int, step: String) {
        println("== step $index: $step (${top().javaClass.name})")
        visibleViews().forEach { view ->
            val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
            println("  ${view.javaClass.simpleName} ${idName(view)}$text")
        }
        val decor = top().window.decorView
        // A size of at least 1 keeps createBitmap from throwing on a decor view that is not yet
        // laid out.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap).apply { drawColor(Color.BLACK) }
        roots().forEach { root ->
            val at = IntArray(2).also(root::getLocationOnScreen)
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        val file = File("target/screens/step-$index.png").apply { parentFile.mkdirs() }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screen: ${file.path}")
    }
}
