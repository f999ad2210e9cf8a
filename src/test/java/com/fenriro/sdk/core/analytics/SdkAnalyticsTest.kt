/*
 * Tests the two analytics paths: the host dispatcher, which builds an event's JSON and hands it to
 * the host as a string, and InternalSdkAnalytics, whose reporters are added, removed and cleared.
 * Reports may reach reporters on another thread, so the test reporter puts events in a blocking
 * queue and the tests wait on it with a timeout. InternalSdkAnalytics is a shared object, so
 * reporters are cleared after each test to keep one test's reporter out of the next.
 */
package com.fenriro.sdk.core.analytics

import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Analytics handed to the host, and the internal reporters. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SdkAnalyticsTest {

    private object Event : InternalAnalyticsEvent

    /**
     * A thread-safe queue, since reports can arrive on another thread than the test's.
     */
    private val received = LinkedBlockingQueue<InternalAnalyticsEvent>()
    private val reporter = object : InternalSdkAnalytics.InternalAnalyticsReporter {
        override fun report(event: InternalAnalyticsEvent) {
            received += event
        }
    }

    @After
    fun tearDown() {
        InternalSdkAnalytics.clearReporters()
    }

    @Test
    fun externalEventReachesTheHostReceiverAsJson() {
        val events = mutableListOf<String>()
        // The host callback gets the JSON as a string, which the test parses again to read its
        // fields.
        ExternalSdkAnalyticsDispatcher { events += it }
            .dispatch { JSONObject().put("event", "export").put("duration", 3) }
        assertEquals(1, events.size)
        assertEquals("export", JSONObject(events[0]).getString("event"))
        assertEquals(3, JSONObject(events[0]).getInt("duration"))
    }

    @Test
    fun reportersGetEventsUntilRemovedOrCleared() = runBlocking {
        InternalSdkAnalytics.add(reporter)
        InternalSdkAnalytics.report(Event)
        assertEquals(Event, received.poll(5, TimeUnit.SECONDS))

        InternalSdkAnalytics.remove(reporter)
        InternalSdkAnalytics.report(Event)
        // Absence is checked only over a 300 ms wait, so a late delivery after that would go
        // unseen.
        assertEquals(null, received.poll(300, TimeUnit.MILLISECONDS))

        InternalSdkAnalytics.add(reporter)
        InternalSdkAnalytics.clearReporters()
        InternalSdkAnalytics.report(Event)
        assertTrue(received.poll(300, TimeUnit.MILLISECONDS) == null)
    }

    /**
     * Reporters added and removed on another thread while events are reported on the IO
     * dispatcher: every event still reaches the reporters, and later ones too (a reporter list
     * changed under the loop over it failed the report and stopped every later one).
     */
    @Test
    fun reportingGoesOnWhileReportersComeAndGo() = runBlocking {
        val other = object : InternalSdkAnalytics.InternalAnalyticsReporter {
            override fun report(event: InternalAnalyticsEvent) = Unit
        }
        InternalSdkAnalytics.add(reporter)
        // The changes run on a thread of their own, calling add and remove inside runBlocking,
        // while the test thread reports.
        val changes = Thread {
            runBlocking { repeat(20_000) { InternalSdkAnalytics.add(other); InternalSdkAnalytics.remove(other) } }
        }.apply { start() }
        repeat(2_000) { InternalSdkAnalytics.report(Event) }
        changes.join()
        InternalSdkAnalytics.report(Event)
        // The 2,000 events reported while reporters changed, plus the one reported after the
        // changes finished, must each arrive: 2,001 in all.
        repeat(2_001) { assertEquals(Event, received.poll(5, TimeUnit.SECONDS)) }
    }
}
