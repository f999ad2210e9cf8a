/*
 * Routes trimmer result events to overridable success, progress and failure hooks, all empty here,
 * so subclasses choose what to react to. Failure reasons become a user-facing message built from
 * string resources and filled with the duration limits in whole seconds. The context is held
 * weakly, so messages come out null once it is gone.
 */
package com.fenriro.sdk.veui.ui

import android.content.Context

import androidx.lifecycle.Observer

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.veui.data.NoSpaceLeftException
import com.fenriro.sdk.veui.data.NotEnoughDurationException
import com.fenriro.sdk.veui.data.OutOfRangeDurationException
import com.fenriro.sdk.veui.data.StoppedTrimmerTaskException
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

internal open class TrimmerResultObserver(
    context: Context,
    private val minVideoDurationMs: Long,
    private val maxVideoDurationMs: Long
) : Observer<Event<VideoTrimmerViewModel.TrimmerResult>> {

    companion object {
        private const val TAG = "TrimmerResultObserver"
    }

    /**
     * message is null for a stopped task or when the context is no longer available.
     */
    data class Failure(val message: String?)

    private val contextWrapper = WeakReference(context)

    override fun onChanged(result: Event<VideoTrimmerViewModel.TrimmerResult>) {
        /**
         * Content comes from getContentIfNotHandled. A null result reaches only the warning log,
         * and no hook runs.
         */
        when (val content: VideoTrimmerViewModel.TrimmerResult? = result.getContentIfNotHandled()) {
            is VideoTrimmerViewModel.TrimmerResult.Success -> doOnSuccess(content)
            is VideoTrimmerViewModel.TrimmerResult.Progress -> doOnProgress()
            is VideoTrimmerViewModel.TrimmerResult.Failure -> {
                doOnFailure(parseFailureException(content.reason))
            }
            null -> SdkLogger.warning(TAG, "Unhandled state - null")
        }
    }

    open fun doOnSuccess(success: VideoTrimmerViewModel.TrimmerResult.Success) {}
    open fun doOnFailure(failure: Failure) {}
    open fun doOnProgress() {}

    /**
     * Example: limits of 3000 and 60500 ms read as 3 and 60 seconds, since toSeconds truncates. A
     * null or unlisted exception gets the generic internal error message.
     */
    private fun parseFailureException(exception: Exception? = null) = when {
        exception is NoSpaceLeftException -> {
            Failure(contextWrapper.get()?.getString(R.string.err_no_space_left))
        }
        exception is OutOfRangeDurationException -> {
            Failure(
                contextWrapper.get()?.getString(
                    com.fenriro.sdk.veui.R.string.err_trimmer_invalid_duration,
                    TimeUnit.MILLISECONDS.toSeconds(minVideoDurationMs),
                    TimeUnit.MILLISECONDS.toSeconds(maxVideoDurationMs)
                )
            )
        }
        exception is NotEnoughDurationException -> {
            Failure(
                contextWrapper.get()?.getString(
                    com.fenriro.sdk.veui.R.string.err_trimmer_invalid_duration_not_enough,
                    TimeUnit.MILLISECONDS.toSeconds(minVideoDurationMs)
                )
            )
        }
        // A stopped task gives no message, so callers get the same null as when the context is
        // lost.
        exception is StoppedTrimmerTaskException -> {
            Failure(null)
        }
        else -> {
            Failure(contextWrapper.get()?.getString(com.fenriro.sdk.veui.R.string.err_trimmer_internal))
        }
    }
}
