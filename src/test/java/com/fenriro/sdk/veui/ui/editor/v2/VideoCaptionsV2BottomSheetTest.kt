/*
 * Opens the full V2 editor fragment on a one-photo session started by VideoCreationViewModel, then
 * adds two captions straight into the EffectsManager. It then walks the UI to edit one of them.
 * Selecting a caption shows the captions actions, and Edit opens CaptionsBottomSheet in the
 * fragment's child manager. That sheet's edit button opens CaptionsV2BottomSheet in the host's own
 * manager, where the second line is changed and Done is pressed. Every step waits with
 * waitForFrames because the views fill asynchronously. captions() re-reads the caption texts from
 * the manager each time it is called.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.graphics.Color
import android.os.Bundle
import android.util.Size
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.photoClip
import com.fenriro.sdk.waitForFrames
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.ve.flow.VideoCreationViewModel
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.ui.editing.TextHelper
import com.fenriro.sdk.veui.ui.editor.EditorFragmentTest
import java.time.Duration
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock

/** Captions in the session are opened from their Edit action in the V2 editor's sheet, and a line is edited. */
@RunWith(RobolectricTestRunner::class)
class VideoCaptionsV2BottomSheetTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Releases the editor's player and stops Koin.
     */
    @After
    fun tearDown() = releaseEditorPlayer()

    /** Waits while time passes, as on a device. */
    private fun waitFor(condition: () -> Boolean) = waitForFrames(condition)

    /**
     * The test fails if it runs longer than 120 s.
     */
    @Test(timeout = 120_000)
    fun captionsInTheSessionAreOpenedFromEditAndALineIsEdited() {
        // The licence and EGL constants are set before anything is taken from Koin.
        giveLicenseAndEgl(License(supportsVeSdk = true))
        val koin = GlobalContext.get()
        val host = Robolectric.buildActivity(EditorFragmentTest.HostActivity::class.java).setup().get()
        val args = koin.get<VideoCreationViewModel>().apply { onCreate(Bundle()) }
            .startEditorSessionV2(listOf(folder.photoClip("red.png", Color.RED)), true)
        val fragment = VideoEditorV2Fragment.newInstance(args)
        host.supportFragmentManager.replaceFragment(fragment, "VEV2EditorFragment", android.R.id.content, true, true)
        // The editor is ready once its playlist holds the single photo.
        waitFor { fragment.viewModel.videoPlaylistData.value?.videos?.size == 1 }

        // Two captions stand in the session, put there as the captions view model puts the lines it is given.
        val effects = koin.get<EffectsManager>()
        // Each caption is built through TextHelper.createCaption for a 720×1280 frame, so it takes
        // the same form as the captions the editor creates itself.
        effects.addCaptions(listOf(CaptionsData(UUID.randomUUID(), "Line 1", 0, 2000), CaptionsData(UUID.randomUUID(), "Line 2", 2000, 4000))
            .map { koin.get<TextHelper>().createCaption(it, Size(720, 1280)) })
        // Reads the caption texts in the manager's list order, so the final assert also checks
        // their order.
        fun captions() = effects.getEffects(true).filter { it.isCaptionEffect() }.map { (it as ObjectEffect.TextEffect).appearanceParams.text }
        waitFor { captions().size == 2 }

        // The first caption is tapped on the timeline; its actions (add, edit, delete) show, and Edit opens the sheet.
        val view = fragment.requireView()
        // Calls the timeline's callback directly, as a tap on the caption would, passing the first
        // caption effect.
        view.requireViewById<TimelineContainerV2View>(R.id.editorTimelineView).actionCallback!!
            .changeEffectSelection(effects.getEffects(true).first { it.isCaptionEffect() })
        val actions = view.requireViewById<RecyclerView>(R.id.captionsRecyclerView)
        // Item 1 is Edit. The test waits until the actions are visible and that item is enabled.
        waitFor { actions.visibility == View.VISIBLE && actions.findViewHolderForAdapterPosition(1)?.itemView?.isEnabled == true }
        // Moves the clock on a second, so that enough time has passed since any earlier click for
        // this one to fire.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        actions.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { fragment.childFragmentManager.findFragmentByTag("CaptionsBottomSheet")?.view != null }
        val sheet = fragment.childFragmentManager.findFragmentByTag("CaptionsBottomSheet")!!.requireView()
        // The preview list must show both captions before Edit is pressed.
        waitFor { sheet.requireViewById<RecyclerView>(R.id.captionsPreviewList).adapter!!.itemCount == 2 }

        // The sheet's Edit lists the lines; the second is changed and Done applies it to its effect.
        sheet.requireViewById<View>(R.id.editButton).performClick()
        // This sheet is looked up in the host activity's manager, not in the fragment's child
        // manager.
        waitFor { host.supportFragmentManager.findFragmentByTag("CaptionsV2BottomSheet")?.view != null }
        val editor = host.supportFragmentManager.findFragmentByTag("CaptionsV2BottomSheet")!!.requireView()
        // The editor's root holds a ScrollView as its second child, and the ScrollView's only
        // child holds one EditText per caption line.
        val fields = ((editor as LinearLayout).getChildAt(1) as ScrollView).getChildAt(0) as LinearLayout
        waitFor { fields.childCount == 2 }
        (fields.getChildAt(1) as EditText).setText("Hello there")
        editor.requireViewById<View>(R.id.doneButton).performClick()
        // The first line is unchanged and only the second line takes the new text.
        waitFor { captions() == listOf("Line 1", "Hello there") }
    }
}
