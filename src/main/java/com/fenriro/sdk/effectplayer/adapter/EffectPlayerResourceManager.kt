/*
 * Extracts the engine's resource bundle into a folder under storageDir and skips the work when a
 * checksum stored beside the extracted files matches the one shipped in assets. The constructor
 * creates that folder, and init runs the whole check-and-extract on the caller's thread. In asset
 * mode the zip is copied from assets into the folder, unpacked, deleted, and the checksum is
 * written last. In external mode the zip is read from storageDir with its leading folder name
 * stripped from entry names. unzip keeps every entry inside the target folder, and all failures
 * come back as false rather than as exceptions.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.content.res.AssetManager
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.copyFile
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/**
 * Class used to extract all the resources the engine needs.
 */
class EffectPlayerResourceManager(
    private val assetManager: AssetManager,
    private val storageDir: File,
    private val extractExternalResources: Boolean
) {
    /**
     * The folder is created at construction, parents included, so later code can assume storageDir
     * exists.
     */
    val bnbResourcesDir = File(storageDir.path + File.separator + RESOURCES_DIR).also { dir ->
        if (!dir.exists()) dir.mkdirs()
    }

    /**
     * Only a path under the resources folder; nothing here creates it.
     */
    val nnDirPath = File(bnbResourcesDir, FILE_UTILS_PATH).path

    /**
     * Prepares resources for the engine to run on the given path. This method is blocking.
     *
     * @return true if the resources are ready
     */
    fun init(): Boolean {
        SdkLogger.debug(TAG, "Initialize: extractExternalResources = $extractExternalResources")
        val start = System.currentTimeMillis()
        val ready = prepareResources()
        val time = System.currentTimeMillis() - start
        SdkLogger.debug(TAG, "Time to copy all resources = $time")
        return ready
    }

    private fun prepareResources(): Boolean {
        val needCopy = shouldCopyResources()
        SdkLogger.debug(TAG, "prepareResources: copy = $needCopy")
        if (!needCopy) {
            return true
        }
        // Stale files from an older bundle are removed before unpacking. mkdir is enough because
        // storageDir was created in the constructor.
        bnbResourcesDir.deleteRecursively()
        bnbResourcesDir.mkdir()

        // In external mode the zip must already sit in storageDir, and its entries carry the
        // RESOURCES_DIR prefix. Otherwise the zip is copied from assets into bnbResourcesDir, and
        // the checksum follows once it is unpacked.
        val zipFile = if (extractExternalResources) {
            File(storageDir, RESOURCES_ZIP)
        } else {
            // The copy result is not checked here: if it fails, opening the zip in unzip throws
            // and extraction returns false.
            File(bnbResourcesDir, RESOURCES_ZIP).also { copyFileFromAssets(RESOURCES_ZIP, it) }
        }
        // Example in external mode: entry "bnb-resources/a/b" becomes "/a/b", which File(dest,
        // ...) resolves to dest/a/b. replace removes every occurrence of the prefix in the name,
        // not only the leading one.
        val unzipped = unzip(bnbResourcesDir, zipFile, if (extractExternalResources) RESOURCES_DIR else null)
        if (!extractExternalResources) {
            SdkLogger.debug(TAG,"Delete resources zip = $zipFile")
            // The copied zip is deleted whether or not extraction succeeded.
            zipFile.delete()
            if (unzipped) {
                // The checksum is written only after a full unpack, so a failed run leaves no
                // checksum and the next init extracts again.
                copyFileFromAssets(CHECKSUM_FILE, File(bnbResourcesDir, CHECKSUM_FILE))
            }
        }
        return unzipped
    }

    /**
     * A missing or unreadable checksum, on disk or in assets, counts as a mismatch and forces a
     * fresh copy. Equal files compare byte for byte.
     */
    private fun shouldCopyResources(): Boolean {
        return try {
            val currentChecksum = File(bnbResourcesDir, CHECKSUM_FILE).readBytes()
            val previousChecksum = assetManager.open(CHECKSUM_FILE).use { it.readBytes() }
            !currentChecksum.contentEquals(previousChecksum)
        } catch (e: IOException) {
            true
        }
    }

    private fun copyFileFromAssets(sourcePath: String, desFile: File) = try {
        assetManager.copyFile(sourcePath, desFile)
        true
    } catch (_: IOException) {
        false
    }

    /**
     * Any IOException ends extraction and returns false, and entries already written stay on disk.
     */
    private fun unzip(dest: File, source: File, skipPrefix: String? = null): Boolean {
        return try {
            SdkLogger.debug(TAG, "unzip source = $source, dest = $dest")
            // Paths are compared in canonical form, so names such as "../x" or symlinked segments
            // are judged by where they really resolve. The trailing separator stops a sibling like
            // "dest-other" from passing the prefix test.
            val destCanonical = dest.canonicalFile
            val destPrefix = destCanonical.path + File.separator
            ZipFile(source).use { zip ->
                zip.entries().asSequence().forEach { entry ->
                    val file = File(
                        dest,
                        (if (skipPrefix == null) {
                            entry.name
                        } else {
                            entry.name.replace(skipPrefix, "")
                        }).removeSuffix(File.separator)
                    )
                    val canonicalFile = file.canonicalFile
                    if (canonicalFile != destCanonical && !canonicalFile.path.startsWith(destPrefix)) {
                        SdkLogger.debug(TAG, "Skip zip entry outside of dest = ${entry.name}")
                        return@forEach
                    }
                    if (entry.isDirectory) {
                        // mkdir creates only the last level, so parent entries must come earlier
                        // in the archive. The same holds for a file entry, whose output stream
                        // fails with an IOException when its parent folder is missing.
                        file.mkdir()
                    } else {
                        val input = zip.getInputStream(entry)
                        file.outputStream().use { input.copyTo(it) }
                    }
                }
            }
            true
        } catch (e: IOException) {
            SdkLogger.debug(TAG, "unzip failed: $e")
            false
        }
    }

    companion object {
        const val TAG = "FARResourceManager"

        const val RESOURCES_DIR = "bnb-resources"
        const val RESOURCES_ZIP = "bnb-resources.zip"
        private const val CHECKSUM_FILE = "zip_checksum"
        private const val FILE_UTILS_PATH = "android_nn"
    }
}
