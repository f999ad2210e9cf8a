package com.fenriro.sdk.cameraui

import android.app.ActivityManager
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.setLicense
import com.garnotia.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Hosts the camera screen as the video creation activity does once the licence is valid: the
 * fragment in a container on the back stack, the host answering its callbacks.
 */
class CameraHostActivity : AppCompatActivity(), CameraFragment.OnActionCallback, OnGalleryResultHandler {

    val openedInTrimmer = mutableListOf<List<VideoDetails>>()
    var cameraPermissionRequests = 0
    var galleryPermissionRequests = 0

    val cameraFragment get() = supportFragmentManager.findFragmentByTag("CameraFragment") as CameraFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_IntegrationApp)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = CONTAINER_ID })
        val pipVideo = intent.getParcelableExtra<Uri>(EXTRA_PIP_VIDEO)
        supportFragmentManager.beginTransaction()
            .replace(CONTAINER_ID, CameraFragment.newInstance(null, pipVideo?.let { PipConfig(it, true) }), "CameraFragment")
            .addToBackStack("CameraFragment")
            .commit()
    }

    override fun onCameraOverlayReady() {}

    override fun onCameraOpenEditor(videos: List<VideoDetails>, trackData: TrackData?) {}

    override fun onCameraOpenTrimmer(videos: List<VideoDetails>, trackData: TrackData?) {
        openedInTrimmer += videos
    }

    override fun onCameraAddNewSources(newSources: List<VideoDetails>) {}

    override fun cameraKeepScreenOn(keep: Boolean) {}

    override fun onGalleryPermissionsRequest() {
        galleryPermissionRequests++
    }

    override fun onCameraPermissionsRequest() {
        cameraPermissionRequests++
    }

    /** As the video creation activity: a green screen pick goes back to the camera. */
    override fun handleGalleryResult(mode: OpenGalleryMode, uris: List<Uri>) {
        if (mode == OpenGalleryMode.GREEN_SCREEN) uris.firstOrNull()?.let { cameraFragment.addGreenScreenMediaResource(it) }
    }

    companion object {
        const val CONTAINER_ID = 0x7f0a0fff
        const val EXTRA_PIP_VIDEO = "pipVideo"

        /**
         * Test code only: the licence the camera jobs need, as a valid answer would give it, on a
         * device rated for face AR (4 GB of memory).
         */
        fun grantLicense(arCloudUrl: String? = null) {
            val activityManager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager::class.java)
            shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30 })
            setLicense(License(supportsVeSdk = true, supportsFaceAR = true, maxFaces = 1, supportsBgSeparation = true, arCloudUrl = arCloudUrl))
        }

        /** The licence manager is shared by the tests of one run: each ends with no licence. */
        fun revokeLicense() = setLicense(License.EMPTY)
    }
}
