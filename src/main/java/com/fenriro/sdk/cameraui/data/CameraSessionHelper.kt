package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.data.session.Session
import com.fenriro.sdk.core.data.session.SessionType
import java.io.File
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The camera session: its clips and photos live in the camera folder of the current session, named
 * by the time they were made, so they go with the session.
 */
class CameraSessionHelper : KoinComponent {

    private val storageProviderFactory: StorageProviderFactory by inject()

    val sessionDir: File get() = storageProviderFactory.getStorageProvider().cameraDir

    var currentSession = Session(SessionType.CAMERA)

    fun newClipFile(extension: String): File {
        sessionDir.mkdirs()
        return File(sessionDir, "camera_${System.nanoTime()}.$extension")
    }

    /** Deletes every file of the session. */
    fun clear() {
        sessionDir.listFiles()?.forEach { it.delete() }
        currentSession = Session(SessionType.CAMERA)
    }
}
