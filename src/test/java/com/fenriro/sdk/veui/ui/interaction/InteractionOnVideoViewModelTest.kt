/*
 * Gets InteractionOnVideoViewModel from Koin with interestsUrl pointed at a StandInServer that
 * serves four interests from a temporary file, sends two queries back to back and checks that only
 * the later one is answered. It then binds the answer's interests to a SuggestedInterestsAdapter
 * in a real RecyclerView and checks that a tap on a row reports that row's interest.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.os.Looper
import com.fenriro.sdk.core.license.License
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.StandInServer
import com.fenriro.sdk.setLicense
import com.fenriro.sdk.veui.domain.InterestData
import com.fenriro.sdk.veui.ui.SuggestedInterestsAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The interest interaction: the typed text gets its suggestions from the interests stand-in; a tap picks one. */
@RunWith(RobolectricTestRunner::class)
class InteractionOnVideoViewModelTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        // The licence is set before any Koin object is built.
        setLicense(License(supportsVeSdk = true))
        val interests = folder.newFile("interests.txt").apply { writeText("Cats\nTravel\nCars\nCooking\n") }
        server = StandInServer("interests", "--file", interests.path)
        GlobalContext.get().setProperty("interestsUrl", server.address + "interests")
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    /**
     * Up to 250 passes 20 ms apart: each runs pending main-looper tasks and returns the first
     * non-null value; interestsData stays null until an answer arrives.
     */
    private fun <T> waitFor(value: () -> T?): T {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no value")
    }

    @Test(timeout = 60_000)
    fun typedTextGetsTheLatestSuggestions() {
        val viewModel = GlobalContext.get().get<InteractionOnVideoViewModel>()

        // A newer query within the debounce replaces the pending one.
        viewModel.processQuery("tr")
        viewModel.processQuery("ca")
        val result = waitFor { viewModel.interestsData.value } as InterestResult.Success
        assertEquals("ca", result.query)
        // Of the four lines only Cats and Cars contain "ca"; they keep the file's order.
        assertEquals(listOf(InterestData("Cats"), InterestData("Cars")), result.interests)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val picked = mutableListOf<InterestData>()
        val adapter = SuggestedInterestsAdapter().apply { onInterestClick = { picked += it } }
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        list.adapter = adapter
        adapter.submitList(result.interests)
        // Idling applies any update posted to the main thread before the list is laid out.
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(0, 0)
        list.layout(0, 0, 300, 1000)
        // Position 1 is Cars, the second of the submitted interests.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(listOf(InterestData("Cars")), picked)
    }
}
