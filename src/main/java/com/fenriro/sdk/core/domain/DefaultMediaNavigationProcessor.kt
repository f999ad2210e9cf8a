package com.fenriro.sdk.core.domain

import android.content.Context
import android.net.Uri

/**
 * The SDK's own navigation: chosen media always go on to the SDK's next screen.
 */
class DefaultMediaNavigationProcessor : MediaNavigationProcessor {
    override fun process(context: Context, medias: List<Uri>): Boolean = true
}
