package com.fenriro.sdk.arcloud.ext

import android.content.res.AssetManager
import android.util.Log
import java.io.IOException

/**
 * Is asset manager path exist and folder
 *
 * @param path  download_data/CosmeticTones/N_lips_gloss_Gellizze
 * @return true if the path lists at least one entry
 */
fun AssetManager.isDirectory(path: String): Boolean {
    // A missing path and an empty folder both return false; an IOException is logged and also
    // gives false.
    return try {
            val lst = list(path)
            lst != null && lst.isNotEmpty()
        } catch (e: IOException) {
            Log.w("AssetManager", e)
            false
        }
}
