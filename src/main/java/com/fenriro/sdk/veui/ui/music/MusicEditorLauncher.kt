package com.fenriro.sdk.veui.ui.music

import androidx.annotation.IdRes
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.ve.domain.VideoRangeList
import java.lang.ref.WeakReference

/** Opens the music editor over the given videos in the host's container, back to the editor on back. */
class MusicEditorLauncher {

    fun launchMusicEditor(
        @IdRes containerId: Int,
        activityRef: WeakReference<out FragmentActivity>,
        videoRanges: VideoRangeList,
    ) {
        activityRef.get()?.supportFragmentManager?.replaceFragment(
            MusicEditorFragment.newInstance(videoRanges),
            MusicEditorFragment.TAG,
            containerId,
            true
        )
    }
}
