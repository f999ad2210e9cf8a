package com.fenriro.sdk.core.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * A feature that hands content of type [T] (media, a music track, a draft) to a host of type [H]
 * (a fragment or an activity). A request gives either the content at once or an intent for a
 * screen that picks it, whose outcome comes back through [handleResult]. The host is only held
 * weakly.
 */
interface ContentFeatureProvider<T, H> {

    fun isEnabled(): Boolean

    /**
     * Called once the host is ready, before any request.
     */
    fun init(hostRef: WeakReference<H>) {}

    /**
     * Null means this provider offers no content.
     */
    fun requestContent(context: Context, bundle: Bundle): Result<T>? = null

    /**
     * Opens the screen of [intent] from the host and passes what it returns to [block]; null
     * when nothing was picked.
     */
    fun handleResult(hostRef: WeakReference<H>, intent: Intent, block: (T?) -> Unit) {}

    sealed class Result<out T> {
        class RequestUi(val intent: Intent) : Result<Nothing>()

        class Content<out T>(val content: T?) : Result<T>()
    }
}
