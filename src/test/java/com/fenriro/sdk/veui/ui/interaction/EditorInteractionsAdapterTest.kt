/*
 * Builds a real activity with a RecyclerView around EditorInteractionsAdapter, lays the list out
 * by hand so its tiles exist, then taps two tiles and checks the order in which their types reach
 * the callback. The adapter gets a tile width of 100 and every InteractionOnVideoType in
 * declaration order, so each adapter position matches the type's place in values().
 */
package com.fenriro.sdk.veui.ui.interaction

import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Choosing what to add: the list shows the theme's tile of each interaction, a tap reports its type. */
@RunWith(RobolectricTestRunner::class)
class EditorInteractionsAdapterTest {

    @After
    fun tearDown() {
        // Stops the global Koin context so the next test starts with a fresh one.
        stopKoin()
    }

    @Test
    fun tapOnATileReportsItsInteraction() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val chosen = mutableListOf<InteractionOnVideoType>()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        list.adapter = EditorInteractionsAdapter(100, InteractionOnVideoType.values().toList()) { chosen += it }
        // Lays the list out by hand so view holders are bound; without this
        // findViewHolderForAdapterPosition returns null and the !! below throws.
        list.measure(0, 0)
        list.layout(0, 0, 300, 1000)

        val interest = list.findViewHolderForAdapterPosition(1)!!.itemView as ImageView
        assertNotNull(interest.drawable)
        // The tile takes the width passed to the adapter.
        assertEquals(100, interest.layoutParams.width)
        interest.performClick()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The callback keeps tap order: position 1 is tapped first, then position 0.
        assertEquals(listOf(InteractionOnVideoType.INTEREST, InteractionOnVideoType.POLL), chosen)
    }
}
