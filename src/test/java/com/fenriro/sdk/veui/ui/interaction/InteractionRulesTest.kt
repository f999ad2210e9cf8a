/*
 * Opens InteractionOnVideoFragment directly on a bare AppCompatActivity and checks the interaction
 * screen's rules through its Done and Cancel buttons and its text fields. Each open first selects
 * the type on the editor's view model, then adds the fragment under the tag that isOpen() looks
 * for. placed() reads the interaction effects back from the editor, so every check is made on what
 * the editor holds, not on the screen's own state.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.setLicense
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InterestData
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Interaction rules: an empty interest is refused, Cancel changes nothing, a question keeps to its lines. */
@RunWith(RobolectricTestRunner::class)
class InteractionRulesTest {

    private lateinit var host: AppCompatActivity
    private lateinit var editor: EditorViewModel

    @Before
    fun setUp() {
        // The licence is set before the activity and its view models are built.
        setLicense(License(supportsVeSdk = true))
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The activity's EditorViewModel, from which placed effects are read.
        editor = host.getViewModel()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun open(type: InteractionOnVideoType, effect: ObjectEffect.InteractionEffect? = null): InteractionOnVideoFragment {
        // The type is selected on the editor before the fragment is created; the fragment itself
        // is given only the effect's uuid.
        editor.selectInteractionType(type)
        // A null uuid opens a new interaction; a uuid opens that effect for editing.
        val fragment = InteractionOnVideoFragment.newInstance(effect?.uuid)
        host.supportFragmentManager.addFragment(fragment, "InteractionOnVideoFragment", android.R.id.content, true)
        // Idling lets the fragment create its view before field() and press() use it.
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    /**
     * Fields live inside the interaction view, the container's first child.
     */
    private fun InteractionOnVideoFragment.field(id: Int): EditText =
        requireView().requireViewById<FrameLayout>(R.id.editorInteractionViewContainer).getChildAt(0).requireViewById(id)

    private fun InteractionOnVideoFragment.press(id: Int) {
        requireView().requireViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun placed() = editor.objectsEffectsData.value.orEmpty().filterIsInstance<ObjectEffect.InteractionEffect>()

    private fun isOpen() = host.supportFragmentManager.findFragmentByTag("InteractionOnVideoFragment") != null

    @Test
    fun anEmptyInterestIsRefusedUntilOneIsTyped() {
        val screen = open(InteractionOnVideoType.INTEREST)
        screen.press(R.id.editorInteractionDoneBtn)
        // With an empty interest, Done places nothing and the screen stays open.
        assertTrue(placed().isEmpty())
        assertTrue(isOpen())

        // The refused tap leaves Done working.
        screen.field(R.id.interestEditView).setText("Cooking")
        screen.press(R.id.editorInteractionDoneBtn)
        assertEquals(listOf<InteractionParams>(InteractionParams.Interest(InterestData("Cooking"))), placed().map { it.params })
        // Once accepted, the screen closes.
        assertTrue(!isOpen())
    }

    @Test
    fun cancelLeavesTheVideoAsItWas() {
        // Cancel on a fresh poll adds nothing.
        open(InteractionOnVideoType.POLL).press(R.id.editorInteractionCancelBtn)
        assertTrue(placed().isEmpty())

        val poll = open(InteractionOnVideoType.POLL)
        poll.field(R.id.pollQuestionView).setText("Tea?")
        poll.press(R.id.editorInteractionDoneBtn)
        val effect = placed().single()

        val edit = open(InteractionOnVideoType.INTEREST, effect)
        // Although INTEREST is selected, the screen shows the poll's question, so an existing
        // effect's params decide what is shown.
        assertEquals("Tea?", edit.field(R.id.pollQuestionView).text.toString())
        edit.field(R.id.pollQuestionView).setText("Coffee?")
        edit.press(R.id.editorInteractionCancelBtn)
        // The effect is still equal to the one placed before the edit, and the screen has closed.
        assertEquals(listOf(effect), placed())
        assertNull(host.supportFragmentManager.findFragmentByTag("InteractionOnVideoFragment"))
    }

    @Test
    fun aQuestionKeepsToItsLines() {
        val question = open(InteractionOnVideoType.POLL).field(R.id.pollQuestionView)
        question.setText("One\nTwo\nThree")
        // The text already has three lines; appending a fourth is dropped whole, so a question
        // keeps to three lines.
        question.append("\nFour")
        assertEquals("One\nTwo\nThree", question.text.toString())
    }
}
