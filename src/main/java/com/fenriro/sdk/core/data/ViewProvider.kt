package com.fenriro.sdk.core.data

import android.content.Context
import android.view.View

/**
 * Provides a view to show, e.g. a loading animation.
 */
fun interface ViewProvider {
    fun provideView(context: Context): View
}
