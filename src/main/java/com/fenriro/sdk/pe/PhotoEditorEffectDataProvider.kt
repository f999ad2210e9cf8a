/*
 * Finds the bundled beauty effect, then serves its directory path, its folder listings and its
 * file streams from wherever it was found. The lookup runs once, on the first read of source. It
 * checks Android assets, then the effects storage directory, then the bnb-resources folder under
 * filesDir, and the first match fixes where every later call reads from. When none of them is
 * found, all three provide methods return null.
 */
package com.fenriro.sdk.pe

import android.content.Context
import android.net.Uri

import com.fenriro.sdk.arcloud.data.ArEffectsResourceManager
import com.fenriro.sdk.arcloud.ext.isDirectory
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.manager.FenriroSdkManager

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

import kotlin.LazyThreadSafetyMode

class PhotoEditorEffectDataProvider(private val context: Context) {

    companion object {
        internal const val BNB_RESOURCES_PATH = "bnb-resources/photo_editor/Beauty/"
        private const val PATH = "photo_editor/Beauty"
    }

    internal enum class Source {
        ASSETS,
        DISK_EFFECTS_DIR,
        DISK_BNB_RESOURCES_DIR,
        UNDEFINED
    }

    /**
     * NONE mode skips synchronization, so the value is computed on first access without a lock and
     * then cached.
     */
    private val source: Source by lazy(mode = LazyThreadSafetyMode.NONE) {
        SdkLogger.debug(
            FenriroPhotoEditor.LOG_TAG_PLAYER, """
                Looking for PhotoEditor effect in 
                - [$BNB_RESOURCES_PATH] in Android Assets
                - [${diskEffectsFile.absolutePath}] on disk
                - [${diskBnbResourcesFile.absolutePath}] on disk
            """.trimIndent()
        )
        when {
            context.assets.isDirectory(BNB_RESOURCES_PATH) -> {
                SdkLogger.debug(FenriroPhotoEditor.LOG_TAG_PLAYER, "PE effect is in assets!")
                Source.ASSETS
            }
            diskEffectsFile.run { exists() && isDirectory } -> {
                SdkLogger.debug(
                    FenriroPhotoEditor.LOG_TAG_PLAYER,
                    "PE effect is on disk = ${diskEffectsFile.absolutePath}"
                )
                Source.DISK_EFFECTS_DIR
            }
            diskBnbResourcesFile.run { exists() && isDirectory } -> {
                SdkLogger.debug(
                    FenriroPhotoEditor.LOG_TAG_PLAYER,
                    "PE effect is on disk = ${diskBnbResourcesFile.absolutePath}"
                )
                Source.DISK_BNB_RESOURCES_DIR
            }
            else -> {
                SdkLogger.error(FenriroPhotoEditor.LOG_TAG_PLAYER, "!!! PE EFFECT NOT FOUND !!!")
                Source.UNDEFINED
            }
        }
    }

    private val resourceManager = ArEffectsResourceManager(context.assets, context.filesDir)

    /**
     * This is declared after source, which works only because source is lazy and is first read
     * after construction has finished.
     */
    private val diskEffectsFile =
        File(resourceManager.storageEffectsDir, PATH)

    private val diskBnbResourcesFile =
        File(context.filesDir, BNB_RESOURCES_PATH)

    /**
     * For the ASSETS source, the returned path is the SDK resources base URI with photo_editor and
     * Beauty appended as path segments, not the raw assets path.
     */
    private val assetsEffectFilePath: String by lazy(LazyThreadSafetyMode.NONE) {
        Uri.parse(FenriroSdkManager.getResourcesBase())
            .buildUpon()
            .appendPath("photo_editor")
            .appendPath("Beauty")
            .build()
            .toString()
    }

    fun providePath(): String? {
        return when (source) {
            Source.ASSETS -> assetsEffectFilePath
            Source.DISK_EFFECTS_DIR -> diskEffectsFile.absolutePath
            Source.DISK_BNB_RESOURCES_DIR -> diskBnbResourcesFile.absolutePath
            Source.UNDEFINED -> null
        }
    }

    /**
     * Lists the entries of the named subfolder. For assets, name is appended directly to
     * BNB_RESOURCES_PATH, which already ends in a slash, so the name Looks gives
     * bnb-resources/photo_editor/Beauty/Looks. On disk, File.list returns null if that folder is
     * missing.
     */
    fun provideFeatures(name: String): Array<String>? {
        return when (source) {
            Source.ASSETS -> context.assets.list("$BNB_RESOURCES_PATH$name")
            Source.DISK_EFFECTS_DIR -> File(diskEffectsFile, name).list()
            Source.DISK_BNB_RESOURCES_DIR -> File(diskBnbResourcesFile, name).list()
            Source.UNDEFINED -> null
        }
    }

    /**
     * The caller owns the returned stream and must close it. A missing file throws instead of
     * returning null.
     */
    fun provideInputStream(fileName: String): InputStream? {
        return when (source) {
            Source.ASSETS -> context.assets.open("$BNB_RESOURCES_PATH$fileName")
            Source.DISK_EFFECTS_DIR -> FileInputStream(File(diskEffectsFile, fileName))
            Source.DISK_BNB_RESOURCES_DIR -> FileInputStream(File(diskBnbResourcesFile, fileName))
            Source.UNDEFINED -> null
        }
    }
}
