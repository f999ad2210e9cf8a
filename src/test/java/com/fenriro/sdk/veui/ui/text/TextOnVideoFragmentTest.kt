/*
 * Runs the object-effect editor for texts over a prepared eight-second timeline, inside a host
 * activity that opens the text editor. The editor asks the host to add a text, and the host adds
 * TextOnVideoFragment. The text editor's callbacks come back through the host, which passes them
 * to the first fragment handling text changes. After each step the test reads the single text
 * effect from Koin's EffectsManager: its text, start and duration, then its style id after the
 * style sheet, then its start after a drag on the timeline.
 */
package com.fenriro.sdk.veui.ui.text

import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.`object`.ObjectEffectEditorFragment
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.drag
import com.fenriro.sdk.veui.ui.widget.timeline.giveVideoEditorLicense
import com.fenriro.sdk.veui.ui.widget.timeline.idle
import com.fenriro.sdk.veui.ui.widget.timeline.prepareEightSecondTimeline
import com.fenriro.sdk.veui.ui.widget.timeline.rowY
import com.fenriro.sdk.veui.ui.widget.timeline.tapAction
import com.fenriro.sdk.veui.ui.widget.timeline.waitUntil
import com.fenriro.sdk.veui.ui.widget.timeline.xOf
import kotlin.reflect.KClass
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A text written in the text editor lands on the timeline at the player's position, takes a style and is moved. */
@RunWith(RobolectricTestRunner::class)
class TextOnVideoFragmentTest {

    /** Opens the text editor and hands its texts on, as the video creation screen does. */
    class HostActivity : AppCompatActivity(), OnObjectEffectEditorActionHandler, OnTextEffectChangeHandler {
        override fun handleAddObjectEffect(type: KClass<out ObjectEffect>, effect: ObjectEffect?) {
            // A previous effect that is not a text becomes null, so the text editor only gets
            // texts to edit.
            val fragment = TextOnVideoFragment.newInstance().apply { previousEffect = effect as? ObjectEffect.TextEffect }
            supportFragmentManager.addFragment(fragment, "TextOnVideoFragment", android.R.id.content, true)
        }

        /**
         * A no-op: this test never opens another editor.
         */
        override fun handleOpenObjectEffectEditor(fragment: Fragment, tag: String) = Unit

        /**
         * Looked up on every call; first() throws if no fragment handles text changes. The
         * activity is not among the fragments, so calls never come back to it.
         */
        private val handler get() = supportFragmentManager.fragments.filterIsInstance<OnTextEffectChangeHandler>().first()
        override fun onTextEditorEffectAdded(bitmap: Bitmap, appearanceParams: TextOnVideoAppearanceParams, scale: Float) =
            handler.onTextEditorEffectAdded(bitmap, appearanceParams, scale)
        override fun onTextEditorEffectChanged(effect: ObjectEffect.TextEffect) = handler.onTextEditorEffectChanged(effect)
        override fun onTextEditorEffectRemoved(effect: ObjectEffect.TextEffect) = handler.onTextEditorEffectRemoved(effect)
        override fun onTextEditorDone() = handler.onTextEditorDone()
    }

    @Before
    fun setUp() = giveVideoEditorLicense()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test(timeout = 60_000)
    fun writesStylesAndPlacesAText() {
        val videoRanges = prepareEightSecondTimeline()
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val editor = ObjectEffectEditorFragment.newInstance(videoRanges, null, ObjectEffect.TextEffect::class, false)
        host.supportFragmentManager.replaceFragment(editor, "ObjEffEditorFragment", android.R.id.content, true)
        // Idling lets the editor open the text editor by itself.
        idle()
        // single() fails the test if there is no text effect or more than one.
        fun text() = GlobalContext.get().get<EffectsManager>().getEffects(true).filterIsInstance<ObjectEffect.TextEffect>().single()

        // Opened to add a text, the editor opens the text editor at once.
        val textEditor = host.supportFragmentManager.findFragmentByTag("TextOnVideoFragment")!!.requireView()
        textEditor.requireViewById<android.widget.EditText>(R.id.editorTextInputText).setText("Hello")
        idle()
        textEditor.requireViewById<android.view.View>(R.id.doneButton).performClick()
        // Idling runs the done work before the asserts.
        idle()
        assertNull(host.supportFragmentManager.findFragmentByTag("TextOnVideoFragment"))
        assertEquals("Hello", text().appearanceParams.text)
        // The text starts at 0 ms, where the player stands, and lasts 3000 ms.
        assertEquals(0L to 3000L, text().startOnTimelineMs to text().effectDurationMs)

        // Selected as it is added, it takes the second multicolour style.
        val view = editor.requireView()
        val timeline = view.requireViewById<TimelineContainerView>(R.id.timelineEffectEditorVideoTimelineView)
        // tapAction picks an action by its label.
        view.requireViewById<RecyclerView>(R.id.timelineEffectEditorActionButtonsRecyclerView).tapAction("Style")
        val sheet = (host.supportFragmentManager.findFragmentByTag("TextStyleBottomSheet") as DialogFragment).requireView()
        sheet.requireViewById<RecyclerView>(R.id.textStyleGroupList).tapAction("Multicolor")
        sheet.requireViewById<RecyclerView>(R.id.textStyleList).apply {
            // The list has to be filled before the third entry, index 2, can be clicked.
            waitUntil { childCount == 7 }
            getChildAt(2).performClick()
        }
        sheet.requireViewById<android.view.View>(R.id.doneButton).performClick()
        idle()
        // 202 is the id of the third entry in the Multicolor group.
        assertEquals(202L, text().appearanceParams.textStyleId)

        // Dragged to start at 2 s.
        timeline.drag(timeline.xOf(1500), timeline.rowY(0), timeline.xOf(3500))
        // A drag from 1500 ms to 3500 ms moves the text by 2000 ms: its start goes from 0 to 2000,
        // and its duration stays 3000.
        assertEquals(2000L to 3000L, text().startOnTimelineMs to text().effectDurationMs)
    }
}
