package com.fenriro.sdk.core.domain

import android.content.Context
import android.net.Uri

/**
 * Decides where the chosen media go next.
 */
interface MediaNavigationProcessor {
    /**
     * @return true when the media should be opened in the trimmer
     */
    fun process(context: Context, medias: List<Uri>): Boolean
}
