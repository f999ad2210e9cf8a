package com.fenriro.sdk.core.data

import android.net.Uri
import java.io.File

/**
 * Turns session files into the Uris stored in the session.
 */
class UriHelper {
    /**
     * A file Uri, so it can be turned back into the file.
     */
    fun toUri(file: File): Uri = Uri.fromFile(file)
}
