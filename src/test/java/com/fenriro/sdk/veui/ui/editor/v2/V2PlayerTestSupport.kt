package com.fenriro.sdk.veui.ui.editor.v2

import android.view.SurfaceView
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.setEglNoHandles
import com.fenriro.sdk.setLicense
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment

/** Gives the licence manager [license] (tests only) and sets the EGL_NO_* constants ([setEglNoHandles]). */
internal fun giveLicenseAndEgl(license: License) {
    setLicense(license)
    setEglNoHandles()
}

/** The editor gives its player back when it goes; then Koin stops. */
internal fun releaseEditorPlayer() {
    val koin = GlobalContext.get()
    koin.get<VideoPlayerStateHelper>().release(SurfaceView(RuntimeEnvironment.getApplication()).holder)
    koin.get<VideoPlayerProvider>().clear(true)
    stopKoin()
}
