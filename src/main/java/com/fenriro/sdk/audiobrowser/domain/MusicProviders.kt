package com.fenriro.sdk.audiobrowser.domain

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2Args
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2BottomSheet
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.MusicLibraryBottomSheet
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import java.lang.ref.WeakReference

/**
 * A music track provider that opens a browser sheet over its host fragment. The sheet hands the
 * chosen track to the host through OnMusicTrackHandler, so a request gives no content at once.
 */
abstract class BrowserMusicProvider : ContentFeatureProvider<TrackData, Fragment> {

    private var hostRef: WeakReference<Fragment>? = null

    override fun isEnabled(): Boolean = true

    override fun init(hostRef: WeakReference<Fragment>) {
        this.hostRef = hostRef
    }

    override fun requestContent(context: Context, bundle: Bundle): ContentFeatureProvider.Result<TrackData>? {
        val host = hostRef?.get() ?: return null
        val params = ProvideTrackContract.obtainParams(bundle)
        createBrowser(
            AudioBrowserV2Args(
                minTrackDurationMs = params.minTrackDurationMs,
                videoDurationMs = params.videoDurationMs,
                requireCutting = params.requireCutting,
                fromPositionMs = params.fromPositionMs,
            )
        ).show(host.childFragmentManager, BROWSER_TAG)
        return ContentFeatureProvider.Result.Content(null)
    }

    protected abstract fun createBrowser(args: AudioBrowserV2Args): DialogFragment

    private companion object {
        const val BROWSER_TAG = "AudioBrowser"
    }
}

/** The V2 browser over the tracks of this device. */
open class AudioBrowserMusicProvider : BrowserMusicProvider() {
    override fun createBrowser(args: AudioBrowserV2Args): DialogFragment = AudioBrowserV2BottomSheet.newInstance(args)
}

/** The music library (custom servers of MusicLibraryConfig). */
abstract class AbstractMusicLibraryProvider : BrowserMusicProvider() {
    /** Whether the editor's recommended sound may come from this provider. */
    open val fromRecommendedSound: Boolean = true

    override fun createBrowser(args: AudioBrowserV2Args): DialogFragment = MusicLibraryBottomSheet.newInstance(args)
}
