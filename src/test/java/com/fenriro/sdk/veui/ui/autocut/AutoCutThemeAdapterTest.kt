/*
 * Binds AutoCutThemeAdapter in a horizontal RecyclerView inside a plain AppCompatActivity, with
 * one applied theme, Calm, and one not, Fast. It checks that the click callback fires only for the
 * unchecked item. The callback records track names, so the list shows which taps got through. The
 * ImageLoader comes from Koin with the activity as its parameter.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.ve.data.autocut.AutoCutTheme
import com.fenriro.sdk.veui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** AutoCut, changing the theme: a tap on another theme applies it; the applied one takes no tap. */
@RunWith(RobolectricTestRunner::class)
class AutoCutThemeAdapterTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Only the name differs between the two themes; every other field is fixed.
     */
    private fun theme(name: String) =
        AutoCutTheme(name, 0L, 8_000L, 30_000L, name, "Artist", "http://127.0.0.1/$name.mp3", "", emptyList(), emptyList())

    @Test
    fun tapOnAnotherThemeAppliesIt() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val applied = mutableListOf<String>()
        val adapter = AutoCutThemeAdapter({ applied += it.trackName }, GlobalContext.get().get<ImageLoader> { parametersOf(activity) })
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false) }
        activity.setContentView(list)
        list.adapter = adapter
        adapter.submitList(listOf(CheckableData(theme("Calm"), true), CheckableData(theme("Fast"), false)))
        // submitList may apply its list later through the main looper, so idling it ensures both
        // items are in the adapter before layout.
        shadowOf(Looper.getMainLooper()).idle()
        // Measuring with 0 specs and laying out at 1000 x 300 px gives both items view holders.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 300)

        val calm = list.findViewHolderForAdapterPosition(0)!!.itemView
        val fast = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Fast", fast.requireViewById<TextView>(R.id.themeTitle).text.toString())
        // The tap on the applied Calm theme must not reach the callback; only Fast's tap does.
        calm.performClick()
        fast.performClick()
        assertEquals(listOf("Fast"), applied)
    }
}
