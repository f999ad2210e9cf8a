/*
 * Drives the editor flow end to end: VideoCreationActivity is started from the editor with two
 * described videos behind a licence, and interaction effects are added, edited and removed through
 * real clicks and touches. Interest suggestions come from a StandInServer that serves a temporary
 * file, and Koin's interestsUrl property points at it before the activity starts. Work happens on
 * background threads and on delayed main-looper posts, so each step goes through waitFor until the
 * screen reaches the state it needs. Placed effects are always read back from
 * EditorViewModel.objectsEffectsData.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.StandInServer
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.describedVideo
import com.fenriro.sdk.setLicense
import com.fenriro.sdk.startBehindLicence
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InterestData
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.editor.v2.releaseEditorPlayer
import com.fenriro.sdk.veui.ui.widget.InterestView
import com.fenriro.sdk.veui.ui.widget.PollView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock

/**
 * Interactions from the editor's start: from the editor's interactions list a poll and an interest
 * (picked from the interests stand-in's suggestions) go on the video; the poll is edited, the
 * interest removed.
 */
@RunWith(RobolectricTestRunner::class)
class InteractionOnVideoFragmentTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: StandInServer
    private lateinit var controller: ActivityController<VideoCreationActivity>

    @Before
    fun setUp() {
        // With the query "ca", two of these three lines match (Cats, Cars), which is the count the
        // interest step waits for.
        val interests = folder.newFile("interests.txt").apply { writeText("Cats\nTravel\nCars\n") }
        server = StandInServer("interests", "--file", interests.path)
        // Put in the global Koin context before the activity starts, so the interests lookup goes
        // to this server.
        GlobalContext.get().setProperty("interestsUrl", server.address + "interests")
    }

    @After
    fun tearDown() {
        // The controller is set only once startBehindLicence has returned; the guard avoids an
        // UninitializedPropertyAccessException when the test failed earlier.
        if (this::controller.isInitialized) controller.pause().stop().destroy()
        server.stop()
        // Licence and editor player are reset so that later tests do not inherit them.
        setLicense(License.EMPTY)
        releaseEditorPlayer()
    }

    /**
     * Polls for up to 60 s of wall time: each pass runs pending main-looper tasks, checks the
     * condition, advances the shadow clock by 16 ms so delayed posts fall due, and sleeps 2 ms so
     * background threads can progress; it throws AssertionError if the time runs out.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            ShadowSystemClock.advanceBy(Duration.ofMillis(16))
            Thread.sleep(2)
        }
        throw AssertionError("condition not met")
    }

    private fun View.touch(action: Int, x: Float, y: Float) {
        // Down and event time are both the current uptime and meta state is 0; the looper is idled
        // afterwards so handlers posted by the touch run before the next step.
        val time = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null once the fragment has been removed, which is what done() waits for.
     */
    private fun VideoCreationActivity.interactionScreen() =
        supportFragmentManager.findFragmentByTag("InteractionOnVideoFragment") as InteractionOnVideoFragment?

    /** Picks a kind in the editor's interactions list and waits for the interaction screen. */
    private fun VideoCreationActivity.pick(editor: View, position: Int): InteractionOnVideoFragment {
        editor.requireViewById<View>(R.id.editorInteractionsBtn).performClick()
        // The dialog's view is created asynchronously, so the list is looked up only after it
        // exists.
        waitFor { supportFragmentManager.findFragmentByTag("EditorInteractionsDialog")?.view != null }
        val list = supportFragmentManager.findFragmentByTag("EditorInteractionsDialog")!!.requireView()
            .requireViewById<RecyclerView>(R.id.editorInteractionsRecyclerView)
        // Manual layout binds the view holders; position 0 gives a poll and position 1 an interest
        // here.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 400)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        waitFor { interactionScreen()?.view != null }
        return interactionScreen()!!
    }

    /**
     * The interaction's own view is the container's first child.
     */
    private fun InteractionOnVideoFragment.interaction(): View =
        requireView().requireViewById<FrameLayout>(R.id.editorInteractionViewContainer).getChildAt(0)

    private fun InteractionOnVideoFragment.done(host: VideoCreationActivity) {
        requireView().requireViewById<View>(R.id.editorInteractionDoneBtn).performClick()
        waitFor { host.interactionScreen() == null }
    }

    @Test(timeout = 120_000)
    fun pollAndInterestGoOnTheVideoThePollIsEditedTheInterestRemoved() {
        val videos = arrayOf(folder.describedVideo("first.mp4"), folder.describedVideo("second.mp4"))
        controller = startBehindLicence(VideoCreationActivity.startFromEditor(RuntimeEnvironment.getApplication(), videos), License(supportsVeSdk = true))
        val host = controller.get()
        // Waits until EditorFragment is resumed, so its views and the shared view model are ready.
        waitFor { host.supportFragmentManager.findFragmentByTag("EditorFragment")?.isResumed == true }
        val editor = host.supportFragmentManager.findFragmentByTag("EditorFragment")!!
        val view = editor.requireView()
        val viewModel = host.getViewModel<EditorViewModel>()
        // A lambda, so each call re-reads the current effects.
        val placed = { viewModel.objectsEffectsData.value.orEmpty().filterIsInstance<ObjectEffect.InteractionEffect>() }
        // A poll: its question typed, a blank answer takes the hint.
        val pollScreen = host.pick(view, 0)
        val poll = pollScreen.interaction() as PollView
        poll.requireViewById<EditText>(R.id.pollQuestionView).setText("Cats or dogs?")
        poll.requireViewById<EditText>(R.id.pollPositiveEditView).setText("Cats")
        pollScreen.done(host)
        val pollEffect = placed().single()
        // The negative answer was never typed, yet the params hold "No".
        assertEquals(InteractionParams.Poll("Cats or dogs?", "Cats", "No"), pollEffect.params)
        // Done renders the interaction to a bitmap with a non-zero width.
        assertTrue(pollEffect.bitmap!!.width > 0)

        // A tap on the poll opens it again; the new question replaces it in its place.
        val board = view.requireViewById<View>(R.id.editorBoardView)
        // Where the board shows an effect: the video fills its width.
        val centre = { effect: ObjectEffect -> with(effect.coordinatesParams) {
            // Effect coordinates are in the preferred video size; e.g. board 1080 wide and video
            // 720 wide give scale 1.5, so an effect at x = 100 with width 200 has its centre at
            // (100 + 100) × 1.5 = 300 on the board; y uses the same scale.
            val scale = board.width.toFloat() / viewModel.getPreferredVideoSize().width
            (x + width / 2f) * scale to (y + height / 2f) * scale
        } }
        val (pollX, pollY) = centre(pollEffect)
        // A down and an up at the same point count as a tap on the poll.
        board.touch(MotionEvent.ACTION_DOWN, pollX, pollY)
        board.touch(MotionEvent.ACTION_UP, pollX, pollY)
        waitFor { host.interactionScreen()?.view != null }
        val edited = host.interactionScreen()!!.interaction() as PollView
        // The edit screen opens with the placed effect's params.
        assertEquals(pollEffect.params, edited.params)
        edited.requireViewById<EditText>(R.id.pollQuestionView).setText("Dogs or cats?")
        host.interactionScreen()!!.done(host)
        // Still one poll with the same uuid: editing replaces its params in place rather than
        // adding an effect.
        assertEquals(listOf(pollEffect.uuid to InteractionParams.Poll("Dogs or cats?", "Cats", "No")), placed().map { it.uuid to it.params })

        // An interest: typed text brings suggestions, a tap on one takes it.
        val interestScreen = host.pick(view, 1)
        val interest = interestScreen.interaction() as InterestView
        interest.requireViewById<EditText>(R.id.interestEditView).setText("ca")
        val suggestions = interestScreen.requireView().requireViewById<RecyclerView>(R.id.interactionInterestRecyclerView)
        // Waits for the server's answer to "ca": Cats and Cars.
        waitFor { suggestions.adapter!!.itemCount == 2 }
        // Exact specs give the list a real size so its rows are bound.
        suggestions.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        suggestions.layout(0, 0, 1000, 200)
        suggestions.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        interestScreen.done(host)
        // The interest is the effect whose uuid differs from the poll's.
        val interestEffect = placed().single { it.uuid != pollEffect.uuid }
        assertEquals(InteractionParams.Interest(InterestData("Cats")), interestEffect.params)

        // Dragged onto the board's bin, the interest goes; the poll stays.
        val (interestX, interestY) = centre(interestEffect)
        // A down on the interest starts a drag; the bin is laid out only during it, hence the
        // wait.
        board.touch(MotionEvent.ACTION_DOWN, interestX, interestY)
        val bin = view.requireViewById<View>(R.id.editorBoardDeleteImage)
        waitFor { bin.width > 0 }
        // Centre of the bin in its parent's coordinates, used as the drag's target on the board.
        val (binX, binY) = (bin.left + bin.right) / 2f to (bin.top + bin.bottom) / 2f
        board.touch(MotionEvent.ACTION_MOVE, binX, binY)
        board.touch(MotionEvent.ACTION_UP, binX, binY)
        assertEquals(listOf(pollEffect.uuid), placed().map { it.uuid })
        // The Next button is visible again once the drag has ended.
        assertNotNull(view.requireViewById<View>(R.id.editorNextBtn).takeIf { it.visibility == View.VISIBLE })
    }
}
