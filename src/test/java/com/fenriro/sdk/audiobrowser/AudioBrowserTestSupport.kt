package com.fenriro.sdk.audiobrowser

import android.Manifest
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.StandInServer
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.describedVideo
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.startBehindLicence
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.R as VeUiR
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.ui.editing.EffectType
import com.fenriro.sdk.veui.ui.editing.EffectTypeAdapter
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import com.fenriro.sdk.veui.ui.music.MusicEditorFragment
import com.fenriro.sdk.veui.ui.music.MusicEditorViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import org.junit.Assert.assertTrue
import org.junit.rules.TemporaryFolder
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.util.DataSource

/** Helpers of the audio browser tests: music stand-ins, sound files, the editor opened as a user opens it, its music. */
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

    /** What the host binds for the browser: the player and the music track provider it chose; [offline] makes every request fail as without a network. */
    fun bindEditorParts(player: AudioPlayer, musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>, offline: Boolean = false) {
        loadKoinModules(module {
            single<AudioPlayer> { player }
            single(named("musicTrackProvider")) { musicTrackProvider }
            if (offline) {
                single<Interceptor>(named("internetAvailabilityInterceptor")) {
                    Interceptor { throw VideoEditorNetworkUnavailableException() }
                }
            }
        })
    }

    fun setProperty(key: String, value: String) = GlobalContext.get().setProperty(key, value)

    private var flow: ActivityController<VideoCreationActivity>? = null

    /**
     * Opens the editor as a user does: VideoCreationActivity.startFromEditor with two 5 s videos
     * ([v2]: the V2 editor, else V1 and its music editor), on a device online over Wi-Fi. Returns
     * the activity and the screen whose music action opens the browser.
     */
    fun openEditor(folder: TemporaryFolder, v2: Boolean = true): Pair<VideoCreationActivity, Fragment> {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        val videos = arrayOf(folder.describedVideo("a.mp4"), folder.describedVideo("b.mp4"))
        val controller = startBehindLicence(
            VideoCreationActivity.startFromEditor(app, videos, extras = bundleOf("EXTRA_USE_EDITOR_V2" to v2)),
            License(supportsVeSdk = true, supportsFeedFM = true, supportsSoundstripe = true, supportsMusicLibrary = true)
        )
        flow = controller
        val activity = controller.get()
        if (v2) {
            idleUntil { activity.supportFragmentManager.findFragmentByTag("VEV2EditorFragment")?.isResumed == true }
            return activity to activity.supportFragmentManager.findFragmentByTag("VEV2EditorFragment")!!
        }
        idleUntil { activity.supportFragmentManager.findFragmentByTag("EditorFragment")?.isResumed == true }
        tap(activity.supportFragmentManager.findFragmentByTag("EditorFragment")!!.requireView().requireViewById(VeUiR.id.editorMusicBtn))
        idleUntil { activity.supportFragmentManager.findFragmentByTag(MusicEditorFragment.TAG)?.isResumed == true }
        return activity to activity.supportFragmentManager.findFragmentByTag(MusicEditorFragment.TAG)!!
    }

    /** [openEditor], then its music action: V2 the MUSIC type and "Add audio", V1 the music editor's add-track button. */
    fun openBrowser(folder: TemporaryFolder, v2: Boolean = true): Pair<VideoCreationActivity, Fragment> {
        val (activity, editor) = openEditor(folder, v2)
        val view = editor.requireView()
        if (v2) {
            val types = view.requireViewById<RecyclerView>(VeUiR.id.effectsRecyclerView)
            val music = (types.adapter as EffectTypeAdapter).currentList.indexOfFirst { it.data == EffectType.MUSIC }
            types.scrollToPosition(music)
            idleUntil { types.findViewHolderForAdapterPosition(music) != null }
            tap(types.findViewHolderForAdapterPosition(music)!!.itemView)
            tap(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.requireViewById(VeUiR.id.firstButton))
        } else {
            val buttons = view.requireViewById<RecyclerView>(VeUiR.id.timelineEffectEditorActionButtonsRecyclerView)
            buttons.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
            buttons.layout(0, 0, 4000, 200)
            val add = editor.getString(VeUiR.string.action_add_music_track)
            tap((0 until buttons.childCount).map { buttons.getChildAt(it) }.first { (it as? Button)?.text == add })
        }
        idleUntil { (editor.childFragmentManager.findFragmentByTag("AudioBrowser") as? DialogFragment)?.view != null }
        return activity to editor
    }

    /** Taps [view] once the screen takes a tap again (one a second). */
    fun tap(view: View) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The music of the editor opened by [openEditor]: the music editor's tracks (V1), the editor's music effects (V2). */
    fun editorMusic(activity: VideoCreationActivity, v2: Boolean = true): List<EditorMusicEffect> =
        if (v2) GlobalContext.get().get<EffectsManager>().getEffects(true).filterIsInstance<EditorMusicEffect>()
        else activity.getViewModel<MusicEditorViewModel>().effectListData.value.orEmpty()

    /** The file a remote track of [id] is downloaded to, read by the metadata retriever as audio of [ms]. */
    fun describeDownload(id: String, ms: Long) =
        describeAudio(Uri.fromFile(File(GlobalContext.get().get<DraftManager>().getStorageProvider().audioDir, "$id.mp3")), ms)

    /** The audio at [uri] as the metadata retriever reads it ([ms] long); the editor takes only tracks it reads. */
    fun describeAudio(uri: Uri, ms: Long) {
        val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/wav")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, ms.toString())
    }

    /** The activity of [openEditor] goes; its editor gives its player back, as its surface going would. */
    fun closeEditor() {
        flow?.pause()?.stop()?.destroy()
        flow = null
        val koin = GlobalContext.get()
        koin.get<VideoPlayerStateHelper>().release(SurfaceView(RuntimeEnvironment.getApplication()).holder)
        koin.get<VideoPlayerProvider>().clear(true)
    }
}
