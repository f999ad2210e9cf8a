package com.fenriro.sdk.audiobrowser

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.StandInServer
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.DefaultTrackDataValidator
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import java.lang.ref.WeakReference
import org.robolectric.Robolectric
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.setLicense
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import org.junit.Assert.assertTrue
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf

/** Helpers of the audio browser tests: music stand-ins, sound files, licence, bindings of the editor. */
object AudioBrowserTestSupport {

    /** A mono 8 kHz WAV of [ms] milliseconds. */
    fun writeWav(file: File, ms: Int = 2000): File {
        val samples = 8 * ms
        val out = ByteArrayOutputStream()
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples * 2)
        out.write(header.array())
        out.write(ByteArray(samples * 2) { (it % 7).toByte() })
        file.parentFile?.mkdirs()
        file.writeBytes(out.toByteArray())
        return file
    }

    /** Starts stubs/NAME-server on a free port over [dir]; returns the process and its address. */
    fun startServer(name: String, dir: File, vararg extra: String): Pair<Process, String> =
        StandInServer(name, "--dir", dir.path, *extra).let { it.process to it.address }

    fun stop(process: Process) {
        process.destroy()
        process.waitFor(5, TimeUnit.SECONDS)
    }

    /** A licence with the music features (test code only, set by reflection as the rules allow). */
    fun grantMusicLicence() = setLicense(License(supportsFeedFM = true, supportsSoundstripe = true, supportsMusicLibrary = true))

    /** Runs the main looper until [done] holds (network and IO run on their own threads). */
    fun idleUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Records what the browser asks the player to do. */
    class RecordingAudioPlayer : AudioPlayer {
        val prepared = mutableListOf<Uri>()
        override var isPlaying = false
        override fun prepareTrack(uri: Uri) { prepared.add(uri) }
        override fun play(looping: Boolean, positionMs: Long) { isPlaying = true }
        override fun pause() { isPlaying = false }
        override fun reset() {}
        override fun release() {}
        override fun setPositionUpdateListener(listener: (Long) -> Unit) {}
    }

    /**
     * What the editor's module (not in this build yet) binds for the browser: player, image loader,
     * track validator and the music track provider the host chose; [offline] makes every request fail as without a network.
     */
    fun bindEditorParts(player: AudioPlayer, musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>, offline: Boolean = false) {
        loadKoinModules(module {
            single<AudioPlayer> { player }
            single(named("musicTrackProvider")) { musicTrackProvider }
            factory<ImageLoader> { NoImages }
            single<TrackDataValidator> { DefaultTrackDataValidator(androidContext()) }
            if (offline) {
                single<Interceptor>(named("internetAvailabilityInterceptor")) {
                    Interceptor { throw VideoEditorNetworkUnavailableException() }
                }
            }
        })
    }

    fun setProperty(key: String, value: String) = GlobalContext.get().setProperty(key, value)

    /** The editor's side: a fragment that takes the chosen track. */
    class EditorHost : Fragment(), OnMusicTrackHandler {
        val chosen = mutableListOf<TrackData?>()
        override fun handleMusicTrack(trackData: TrackData?) {
            chosen.add(trackData)
        }
    }

    /** Asks [provider] for a track as the editor does, over a new host fragment. */
    fun openBrowser(
        provider: ContentFeatureProvider<TrackData, Fragment>,
        videoDurationMs: Long = 10_000L,
        requireCutting: Boolean = false,
    ): Pair<FragmentActivity, EditorHost> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).create().start().resume().get()
        val host = EditorHost()
        activity.supportFragmentManager.beginTransaction().add(host, "editor").commitNow()
        provider.init(WeakReference(host))
        provider.requestContent(
            activity,
            ProvideTrackContract.createBundle(TrackType.TRACK, null, 500L, videoDurationMs, requireCutting, 0L, Bundle())
        )
        return activity to host
    }

    private object NoImages : ImageLoader {
        override fun getImageBitmap(uri: Uri, skipCache: Boolean): Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        override fun loadImage(view: ImageView, uri: Uri, placeholderRes: Int?, errorPlaceholderRes: Int?, isCircle: Boolean, cornerRadiusPx: Int, skipCache: Boolean, timeoutMs: Int) {}
        override fun loadFileImage(view: ImageView, uri: Uri, placeholderRes: Int?, errorPlaceholderRes: Int?, isCircle: Boolean, cornerRadiusPx: Int, skipCache: Boolean) {}
        override fun loadSticker(view: ImageView, uri: Uri, isHiRes: Boolean, width: Int, height: Int) {}
        override fun loadGif(view: ImageView, uri: Uri, onResourceReady: (Drawable) -> Unit) {}
        override fun loadThumbnail(view: ImageView, uri: Uri, placeholderRes: Int?, errorPlaceholderRes: Int?, isCircle: Boolean, cornerRadiusPx: Int, allowSizeMultiplier: Boolean, onResourceReady: (Drawable) -> Unit, onFailed: () -> Unit) {}
    }
}
