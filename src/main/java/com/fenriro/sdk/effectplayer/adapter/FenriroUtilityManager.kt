/*
 * Prepares the engine's native utility layer: it loads the native library, gives ContextProvider
 * the context, extracts resources, then passes the resource folders and the token to
 * UtilityManager. The initialized flag follows whether initialize ran more recently than release.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.content.Context
import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.recognizer.UtilityManager
import com.fenriro.sdk.utils.ContextProvider

class FenriroUtilityManager(
    private val context: Context,
    private val effectPlayerResourceManager: EffectPlayerResourceManager,
    private val faceArToken: String,
    private val externalResourcePaths: List<String>,
) : EditorUtilityManager {
    init {
        // Runs for every instance, before initialize can be called.
        ContextProvider.setContext(context)
    }

    private var initialized = false

    override fun initialize() {
        // The result of extraction is ignored; initialization goes on even if resources are not
        // ready.
        effectPlayerResourceManager.init()
        // The extracted bundle folder always comes first, followed by any external paths in the
        // given order.
        val paths = arrayListOf(effectPlayerResourceManager.bnbResourcesDir.absolutePath)
        if (externalResourcePaths.isNotEmpty()) {
            paths.addAll(externalResourcePaths)
        }
        SdkLogger.debug(TAG, "Initialize - path paths = $paths, current = $initialized")
        UtilityManager.initialize(paths, faceArToken)

        initialized = true
    }

    override fun isInitialized() = initialized

    override fun release() {
        SdkLogger.debug(TAG, "Release Fenriro UtilityManager. current = $initialized")
        UtilityManager.release()
        initialized = false
    }

    companion object {
        private const val TAG = "FenriroUtilityManager"

        /**
         * A companion init block runs in the outer class's static initializer, so the library is
         * loaded before any instance is built.
         */
        init {
            System.loadLibrary("fenriro")
        }
    }
}
