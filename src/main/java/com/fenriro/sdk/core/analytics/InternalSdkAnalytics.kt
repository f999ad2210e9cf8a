package com.fenriro.sdk.core.analytics

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.CopyOnWriteArrayList

/**
 * [InternalSdkAnalytics] gathers all internal analytics and allows to bind [InternalAnalyticsReporter].
 */
object InternalSdkAnalytics {

    /**
     * [InternalAnalyticsReporter] sends internal [InternalAnalyticsEvent] depends on implementation and binding.
     */
    interface InternalAnalyticsReporter {

        /**
         * Invoked when Event has to be collected and reported by [InternalSdkAnalytics].
         */
        fun report(event: InternalAnalyticsEvent)
    }

    /**
     * Allows to add additional [InternalAnalyticsReporter].
     */
    suspend fun add(reporter: InternalAnalyticsReporter) {
        reportersMutex.withLock {
            // ROOT_REPORTER loops over this list, so adding it to itself would make report recurse
            // without end.
            require(reporter != ROOT_REPORTER) {
                "Cannot add reporter into itself."
            }
            reporters.add(reporter)
        }
    }

    /**
     * Allows remove [InternalAnalyticsReporter].
     */
    fun remove(reporter: InternalAnalyticsReporter) {
        reporters.remove(reporter)
    }

    /**
     * Removes all [InternalAnalyticsReporter] except [ROOT_REPORTER].
     */
    fun clearReporters() {
        // Builds a new list and swaps the volatile reference, so a forEach already running over
        // the old list is not disturbed.
        reporters = CopyOnWriteArrayList(reporters.filter { it == ROOT_REPORTER })
    }

    /**
     * Reports the internal [InternalAnalyticsEvent] into added [InternalAnalyticsReporter].
     */
    fun report(event: InternalAnalyticsEvent) {
        // Returns without waiting, and reporters run later in a coroutine on scope.
        scope.launch { ROOT_REPORTER.report(event) }
    }


    /**
     * Internal analytics reporter which passes all events to [InternalSdkAnalytics].
     *
     * @return A [InternalAnalyticsReporter] reporter passing all [InternalAnalyticsEvent] to reporters.
     */
    fun InternalSdkReporter(): InternalAnalyticsReporter = object : InternalAnalyticsReporter {
        override fun report(event: InternalAnalyticsEvent) {
            // Events are forwarded asynchronously to every added reporter.
            InternalSdkAnalytics.report(event)
        }
    }

    /**
     * [InternalAnalyticsEventConverter] converts [InternalAnalyticsEvent] to be passed into external [ExternalSdkAnalyticsReceiver].
     */
    interface InternalAnalyticsEventConverter {

        /**
         * Converts analytics event to another eventConvertible for external.
         */
        fun convert(event: InternalAnalyticsEvent): Map<String, Any?>
    }

    private val reportersMutex = Mutex()

    /**
     * Volatile, so the list swapped in by clearReporters is seen by ROOT_REPORTER on other
     * threads. Copied on write: ROOT_REPORTER goes through it on the IO dispatcher while
     * reporters are added and removed on the main thread.
     */
    @Volatile
    private var reporters: MutableList<InternalAnalyticsReporter> = CopyOnWriteArrayList()

    private val ROOT_REPORTER: InternalAnalyticsReporter = object : InternalAnalyticsReporter {

        override fun report(event: InternalAnalyticsEvent) {
            // Reporters are called in insertion order, and one that throws stops the rest for that
            // event.
            reporters.forEach { reporter ->
                reporter.report(event)
            }
        }
    }

    private val scope = CoroutineScope(
        SupervisorJob() + CoroutineDispatcherProvider.IO + CoroutineExceptionHandler { _, _ -> }
    )
}
