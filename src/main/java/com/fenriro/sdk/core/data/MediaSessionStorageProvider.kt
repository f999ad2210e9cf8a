package com.fenriro.sdk.core.data

import java.io.File

/**
 * Directories of one editing session.
 */
interface MediaSessionStorageProvider {
    val rootStorageDir: File
    val sessionDir: File
    val moviesDir: File
    val cameraDir: File
    val slideshowDir: File
    val audioDir: File
}
