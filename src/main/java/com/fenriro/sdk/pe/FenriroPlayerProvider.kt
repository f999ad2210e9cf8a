/*
 * Builds a PlayerManager around one shared Player, first making sure that a single utility manager
 * exists and has been initialized with the license token. Both singletons are created lazily on
 * first use, with double-checked locking on the companion object. They live until destroy closes
 * and clears them, so the next provide call builds fresh ones.
 */
package com.fenriro.sdk.pe

import android.app.Application
import android.os.Bundle

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.effectplayer.adapter.FenriroClassFactory
import com.fenriro.sdk.effectplayer.adapter.FenriroUtilityManager
import com.fenriro.sdk.player.Player

class FenriroPlayerProvider private constructor() {

    companion object {
        @Volatile
        private var instance: Player? = null

        @Volatile
        private var utilityManager: FenriroUtilityManager? = null

        fun provide(
            app: Application,
            provider: PhotoEditorEffectDataProvider,
            extras: Bundle
        ): PlayerManager {

            // This flag only matters when the utility manager is first created, so later calls
            // ignore it until destroy clears that manager.
            val extractExternalResources = extras.getBoolean(
                /* key = */ "EXTRA_EXTRACT_EXTERNAL_RESOURCES",
                /* defaultValue = */ false
            )
            SdkLogger.debug(
                FenriroPhotoEditor.LOG_TAG_PLAYER,
                "Provide: extractExternalResources = $extractExternalResources"
            )

            // The volatile read skips the lock once the manager exists, and the second check under
            // the lock makes sure concurrent callers create and initialize it at most once.
            if (utilityManager == null) {
                synchronized(FenriroPlayerProvider) {
                    if (utilityManager == null) {
                        utilityManager = FenriroClassFactory.createUtilityManager(
                            app,
                            FenriroLicenseManager.token,
                            extractExternalResources
                        )
                        SdkLogger.debug(
                            FenriroPhotoEditor.LOG_TAG_PLAYER,
                            "Create new UtilityManager"
                        )
                        utilityManager?.initialize()
                    }
                }
            }


            // The same double-checked pattern applies here, and the new Player is published to
            // instance inside the lock.
            val playerInstance = instance ?: synchronized(FenriroPlayerProvider) {

                instance ?: Player().also {
                    SdkLogger.debug(FenriroPhotoEditor.LOG_TAG_PLAYER, "Create new Player")
                    instance = it
                }
            }

            // Every call returns a new PlayerManager, but all of them wrap the same Player until
            // destroy runs.
            return PlayerManager(playerInstance, provider)
        }

        fun destroy() {
            SdkLogger.debug(FenriroPhotoEditor.LOG_TAG_PLAYER, "Destroy")
            // Both references are nulled so that the next provide call recreates the Player and
            // the utility manager.
            instance?.close()
            instance = null
            utilityManager?.release()
            utilityManager = null
        }

    }
}
