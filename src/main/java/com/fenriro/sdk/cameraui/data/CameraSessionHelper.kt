package com.fenriro.sdk.cameraui.data

import android.content.Context
import com.fenriro.sdk.core.data.session.Session
import com.fenriro.sdk.core.data.session.SessionType
import java.io.File

/**
 * The camera session: its clips and photos live in one folder, named by the time they were made.
 */
class CameraSessionHelper(context: Context) {

    val sessionDir = File(context.filesDir, "camera_session")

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
