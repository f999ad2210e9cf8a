/*
 * Runs the drafts screen under Robolectric against the DraftManager taken from the global Koin
 * context. The first test stores two drafts and hosts DraftsFragment in a small activity that
 * records the draft handed to it. It then drives the list: the order of the items, opening a draft
 * from its thumbnail, and deleting a draft through the options popup and the confirm dialog. The
 * second test calls DraftsViewModel directly and checks that a draft whose session file holds an
 * auto-cut entry is refused until the licence allows auto-cut.
 */
package com.fenriro.sdk.veui.ui.drafts

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.os.ParcelUuid
import com.fenriro.sdk.veui.data.session.ObjectEffectSessionJsonSerializer
import com.fenriro.sdk.veui.data.session.SerializableAutoCutEffects
import com.fenriro.sdk.veui.data.session.SerializableTimedEffect
import java.io.File
import java.util.UUID
import org.json.JSONObject
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.OnDraftResultHandler
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.setLicense
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The drafts list: the drafts screen lists the saved drafts, opens one and deletes one. */
@RunWith(RobolectricTestRunner::class)
class DraftsFragmentTest {

    /**
     * Hosts the fragment and implements OnDraftResultHandler. It keeps the last draft passed to
     * handleCurrentDraftChanged, so the test can check which draft was opened; null means none has
     * been opened yet.
     */
    class HostActivity : AppCompatActivity(), OnDraftResultHandler {
        var opened: Draft? = null
        override fun handleCurrentDraftChanged(selectedDraft: Draft) {
            opened = selectedDraft
        }
    }

    /**
     * Runs before each test, so the screen and the view model see a licence with supportsVeSdk
     * set.
     */
    @Before
    fun giveLicense() = setLicense(License(supportsVeSdk = true))

    @After
    fun tearDown() {
        // Stops the global Koin context after each test, so objects resolved here, such as the
        // DraftManager, are not shared with the next test.
        stopKoin()
    }

    @Test(timeout = 60_000)
    fun listsOpensAndDeletesDrafts() {
        val draftManager = GlobalContext.get().get<DraftManager>()
        // copy(Bundle()) returns a draft, which gets a fixed creationTimestampMs and is stored
        // with update. The times 1 000 and 2 000 ms fix which draft is older, so the newest-first
        // order checked below is known in advance.
        val older = draftManager.copy(Bundle()).copy(creationTimestampMs = 1_000L).also(draftManager::update)
        val newer = draftManager.copy(Bundle()).copy(creationTimestampMs = 2_000L).also(draftManager::update)

        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = DraftsFragment.newInstance()
        // commitNow attaches the fragment synchronously, so requireView on the next line already
        // has a view.
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().requireViewById<RecyclerView>(R.id.draftsRecyclerView)

        // Newest first (their length and preview: VideoCreationActivityTest's drafts test).
        waitFor { list.adapter?.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        // Position 0 must hold the newer draft, because 2 000 ms is later than 1 000 ms. The item
        // view's tag carries its Draft.
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(newer.dir, (first.tag as Draft).dir)

        // A tap on the thumbnail opens that draft through the host.
        first.requireViewById<android.view.View>(R.id.draftItemThumbnailImage).performClick()
        // Idling the main looper runs whatever the click posted, so the host has received the
        // draft before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(newer.dir, host.opened!!.dir)

        // Options, delete, confirm: the older draft goes from the list and from the disk.
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        second.requireViewById<android.view.View>(R.id.draftOptionsButton).performClick()
        // The options button shows a PopupWindow. Robolectric's application shadow keeps the
        // latest one, and its content view holds the delete button.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.requireViewById<android.view.View>(R.id.draftOptionsDeleteButton).performClick()
        // Runs the work the delete click posted, so the confirm AlertDialog exists before
        // getLatestDialog is called.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The deletion finishes asynchronously, so the test waits until the adapter shows a single
        // item.
        waitFor { list.adapter?.itemCount == 1 }
        // The deleted draft's directory must also be gone from disk, and the manager's allDrafts
        // must keep only the newer draft.
        assertFalse(older.dir.exists())
        assertEquals(listOf(newer.dir), draftManager.allDrafts.value.map { it.dir })
    }

    @Test
    fun aDraftCutByAutoCutOpensOnlyWithTheAutoCutLicence() {
        val draftManager = GlobalContext.get().get<DraftManager>()
        // The auto-cut entry written into this draft's session file below is what makes the draft
        // need the auto-cut licence.
        val cut = draftManager.copy(Bundle()).also(draftManager::update)
        val effects = SerializableAutoCutEffects(
            listOf(SerializableTimedEffect("FlashDrawable", 0L, 500L, "Flash", "", 0, 1, "", ParcelUuid(UUID.randomUUID())))
        )
        // mkdirs creates session/movies inside the draft directory, so the session.txt write below
        // has a folder to go into.
        File(cut.dir, "session/movies").mkdirs()
        // The session file is a JSON object whose "autocut" key holds the serialized effects. A
        // single timed effect is enough.
        File(cut.dir, "session/movies/session.txt")
            .writeText(JSONObject().put("autocut", ObjectEffectSessionJsonSerializer.AutoCut.asJson(effects)).toString())
        val plain = draftManager.copy(Bundle()).also(draftManager::update)
        val viewModel = GlobalContext.get().get<DraftsViewModel>()

        // A draft with no auto-cut entry is accepted under the base licence and reported as
        // CurrentChanged.
        viewModel.setCurrentDraft(plain)
        assertEquals(DraftsViewModel.DraftAction.CurrentChanged(plain), viewModel.draftActionData.value!!.peekContent())
        viewModel.setCurrentDraft(cut)
        // The same call with the auto-cut draft reports Error while the licence lacks
        // supportsAutoCut.
        assertEquals(DraftsViewModel.DraftAction.Error, viewModel.draftActionData.value!!.peekContent())

        // Changing the licence at runtime is enough: the next setCurrentDraft call on the same
        // view model accepts the cut draft.
        setLicense(License(supportsVeSdk = true, supportsAutoCut = true))
        viewModel.setCurrentDraft(cut)
        assertEquals(DraftsViewModel.DraftAction.CurrentChanged(cut), viewModel.draftActionData.value!!.peekContent())
    }
}
