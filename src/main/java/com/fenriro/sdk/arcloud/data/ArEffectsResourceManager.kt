/*
 * Copies bundled asset files or whole asset directory trees into app storage, and sets up the
 * storage folders they go into. The constructor creates the effects, previews and luts subfolders
 * under the given storage directory. prepareEffect turns a storage URI into a File and hands it to
 * copyData, which recurses through asset directories and passes each leaf file to copyFile. Copy
 * failures are logged and skipped, so a run can leave some files missing without throwing.
 */
package com.fenriro.sdk.arcloud.data

import android.content.res.AssetManager
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.arcloud.ext.isDirectory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ArEffectsResourceManager(
    private val assetManager: AssetManager,
    storageDir: File
) {

    val storageEffectsDir: File
    val storagePreviewsDir: File
    val storageLutsDir: File

    /**
     * Each subfolder is created only if it is absent, and the result of mkdirs is not checked, so
     * each field holds its path whether or not creation succeeded.
     */
    init {
        var dir = File(storageDir.path + "/$DIR_EFFECTS")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        storageEffectsDir = dir

        dir = File(storageDir.path + "/$DIR_PREVIEWS")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        storagePreviewsDir = dir

        dir = File(storageDir.path + "/$DIR_LUTS")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        storageLutsDir = dir
    }

    fun prepareEffect(effectUri: Uri, assetEffectsPath: String) {
        val time = System.currentTimeMillis()
        // The URI's string form is used directly as a file path, so it has to be a plain path with
        // no scheme, as the URIs built in AssetEffectsProvider and ColorEffectRepository are.
        val target = File(effectUri.toString())

        copyData(target, assetEffectsPath)

        Log.d(TAG, "$assetEffectsPath: to prepare effect = ${System.currentTimeMillis() - time}}")
    }

    private fun copyData(target: File, sourcePath: String) {
        if (assetManager.isDirectory(sourcePath)) {
            // An existing target is wiped and recreated so that stale files from an earlier copy
            // do not survive; a missing target is not created here, so the caller creates it
            // first, as loadMaskEffects does.
            if (target.exists()) {
                target.deleteRecursively()
                target.mkdirs()
            }
            val files = assetManager.list(sourcePath)
            if (files != null) {
                for (file in files) {
                    // For source "effects/a" and entry "b.png", the child asset path becomes
                    // "effects/a/b.png", and the destination is the same name inside target.
                    val srcPath =
                        Uri.parse(sourcePath).buildUpon().appendEncodedPath(file).build().path
                            ?: error("Source path cannot be null!")
                    val desFile = File(target, file)
                    if (assetManager.isDirectory(srcPath)) {
                        desFile.mkdirs()
                        copyData(desFile, srcPath)
                    } else {
                        copyFile(srcPath, desFile)
                    }
                }
            }
        } else {
            // A single asset file is written straight to target, which is how LUT files are
            // copied.
            copyFile(sourcePath, target)
        }
    }

    private fun copyFile(sourcePath: String, desFile: File) {
        try {
            // use closes both the asset stream and the output stream even when copyTo throws.
            assetManager.open(sourcePath).use { data ->
                FileOutputStream(desFile).use { data.copyTo(it) }
            }
        } catch (e: IOException) {
            Log.w(TAG, "Could not copy file $sourcePath")
        }
    }

    companion object {
        const val TAG = "FARResourceManager"
        const val DIR_EFFECTS = "effects"
        const val DIR_PREVIEWS = "previews"
        const val DIR_LUTS = "luts"
    }
}
