/*
 * Builds a gallery session in the Koin-provided EditorSessionHelper, saves it as a draft, exports
 * it through VideoCreationViewModel.exportDraft, discards the session, then rebuilds it with
 * SessionDeserializer from the exported files and compares the two. The export runs off the test
 * thread, so the test polls for its meta file before reading it. Media are compared by the bytes
 * of their files, because restored copies live at new paths.
 */
package com.fenriro.sdk.ve.flow.session.serializer

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.ParcelUuid
import android.webkit.MimeTypeMap
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.flow.VideoCreationViewModel
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.data.session.SerializableAutoCutEffects
import com.fenriro.sdk.veui.data.session.SerializableEditorEffects
import com.fenriro.sdk.veui.data.session.SerializableMusicEffect
import com.fenriro.sdk.veui.data.session.SerializableObjectEffect
import com.fenriro.sdk.veui.data.session.SerializableTimedEffect
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** A saved draft exported as files, and imported again into a new session, is the same session. */
@RunWith(RobolectricTestRunner::class)
class DraftFilesJobTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()
    private val koin get() = GlobalContext.get()

    @Before
    fun setUp() {
        // Sets the private license field of FenriroLicenseManager by reflection to a License with
        // supportsVeSdk true, before anything from the VE flow is resolved.
        FenriroLicenseManager::class.java.getDeclaredField("license").apply { isAccessible = true }
            .set(FenriroLicenseManager, License(supportsVeSdk = true))
        // Lets MimeTypeMap answer video/mp4 for the mp4 extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Byte i is i*7 cut to a byte, and each file here has its own size, so no two of them match by
     * content.
     */
    private fun file(name: String, bytes: Int) = folder.newFile(name).apply { writeBytes(ByteArray(bytes) { (it * 7).toByte() }) }

    private fun audible(file: File) {
        // Registers metadata for this file's URI on the Robolectric retriever: MIME audio/wav and
        // a duration of 9000 ms.
        val source = DataSource.toDataSource(app, Uri.fromFile(file))
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/wav")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "9000")
    }

    /**
     * Identity of a range for comparison: type, timing and its file's bytes, leaving out the URI,
     * which differs after import.
     */
    private fun VideoRecordRange.key() = listOf(type, durationMs, playFromMs, playToMs, File(sourceUri.path!!).readBytes().toList())

    @Test(timeout = 60_000)
    fun draftExportedAsFilesAndImportedAgainIsTheSameSession() {
        val sessionHelper = koin.get<EditorSessionHelper>()
        val draftManager = koin.get<DraftManager>()
        val viewModel = koin.get<VideoCreationViewModel>().apply { onCreate(Bundle()) }

        // A gallery session through the trimmer (two videos, 4:5) into the editor, with a track,
        // a sticker and a visual effect.
        val videos = listOf(
            VideoRecordRange(durationMs = 5_000, speed = 1f, sourceUri = Uri.fromFile(file("a.mp4", 100)), playFromMs = 1_000, playToMs = 4_000, type = VideoSourceType.GALLERY),
            VideoRecordRange(durationMs = 3_000, speed = 1f, sourceUri = Uri.fromFile(file("b.mp4", 200)), type = VideoSourceType.GALLERY)
        )
        sessionHelper.setEntryPoint(EntryPoint.GALLERY)
        // The trimmer keeps the first video's 1000 to 4000 ms cut; the editor session gets the
        // same two ranges.
        sessionHelper.saveTrimmerSession(videos, emptyList())
        sessionHelper.setAspectSettings(EditorAspectSettings._4_5)
        sessionHelper.saveEditorSession(videos)
        val track = file("track.wav", 300)
        // First effect id from 0 to 999, skipping 100, for which VideoEffectsHelper knows a class;
        // that class's simple name is saved as the visual effect.
        val fxId = (0L..999L).first { it != 100L && VideoEffectsHelper.getClassByEffectId(it) != null }
        sessionHelper.setEditorEffects(SerializableEditorEffects(
            colorV1 = null,
            videoVolume = 0.5f,
            additionalSourceVolume = 1f,
            musics = listOf(SerializableMusicEffect(
                ParcelUuid(UUID.randomUUID()), Uri.fromFile(track), Uri.fromFile(track), null, 4_000, 500, 1_000, 0.7f, 0,
                "Track", 9_000, MusicEffectType.TRACK, 4_000, Uri.fromFile(track), "Artist", FadeEffect.EMPTY, "", "", ""
            )),
            objects = listOf(SerializableObjectEffect.Sticker(
                ParcelUuid(UUID.randomUUID()), ObjectEffectCoordinatesParams(100f, 200f, 300f, 150f, 1.5f, 30f),
                500, 2_000, 0, 42L, Uri.fromFile(file("sticker.gif", 50)), "", true, ""
            )),
            visuals = listOf(SerializableTimedEffect(
                VideoEffectsHelper.getClassByEffectId(fxId)!!.simpleName, 0, 1_500, "", "", 0, 1, "", ParcelUuid(UUID.randomUUID())
            )),
            autocut = SerializableAutoCutEffects()
        ))
        // A copy of the current draft, handed to update, is the draft that gets exported.
        val draft = draftManager.copy(Bundle()).also(draftManager::update)
        // Snapshots taken as keys before export, so the checks after import do not depend on file
        // paths.
        val trimmer = sessionHelper.getLastTrimmerSession()!!.videoRecords.map { (it as VideoRecordRange).key() }
        val editor = sessionHelper.getLastEditorSession(false)!!.videoRecords.map { (it as VideoRecordRange).key() }
        val effects = sessionHelper.getEditorEffects()

        // Exported as files through the flow's view model.
        viewModel.exportDraft(app, draft)
        // Export target: exported_drafts/<draft folder name> under the app's external files dir,
        // or under its internal files dir when the external one is null.
        val dir = File(app.getExternalFilesDir(null) ?: app.filesDir, "exported_drafts/${draft.dir.name}")
        val meta = File(dir, "exported_draft_meta.json")
        // Waits up to about 5 seconds, 500 checks 10 ms apart, for the meta file; once it exists
        // the remaining iterations do nothing.
        repeat(500) { if (!meta.isFile) Thread.sleep(10) }
        // Runs whatever is queued on the main looper before the session is discarded.
        shadowOf(Looper.getMainLooper()).idle()

        // Imported again into a new session: the track's copy is the audio file it was.
        viewModel.discardLastSessionAndCreateNew()
        // The music entry's sourceUri and playUri hold file names, resolved here against this
        // provider's audioDir.
        val storage = draftManager.getStorageProvider()
        val json = JSONObject(meta.readText())
        // Only the first music effect is read, matching the single track saved above.
        json.getJSONObject("editor").getJSONArray("musicEffects").getJSONObject(0).let { music ->
            listOf("sourceUri", "playUri").forEach { audible(File(storage.audioDir, music.getString(it))) }
        }
        // A color provider with no colors, passed to the deserializer.
        val colors = TextOnVideoColorProvider { emptyList() }
        runBlocking {
            // Every dependency but the color provider comes from Koin; the trailing lambda opens
            // each requested name inside the exported dir, hands the stream to the receiver and
            // closes it afterwards through use.
            SessionDeserializer(
                app, sessionHelper, storage, koin.get(), koin.get<MediaSizeResolver>(), koin.get<MediaResolutionProvider>(), koin.get(),
                colors, koin.get(), koin.get(), koin.get<MediaDataGalleryValidator>(named("videoDataValidator"))
            ) { name, receiver -> File(dir, name).inputStream().use(receiver) }.deserialize()
        }

        // The restored session must match the saved one: entry point, trimmer ranges, aspect,
        // editor ranges, then each kind of effect.
        assertEquals(EntryPoint.GALLERY, sessionHelper.getEntryPoint())
        assertEquals(trimmer, sessionHelper.getLastTrimmerSession()!!.videoRecords.map { (it as VideoRecordRange).key() })
        assertEquals(EditorAspectSettings._4_5, sessionHelper.getAspectSettings())
        assertEquals(editor, sessionHelper.getLastEditorSession(false)!!.videoRecords.map { (it as VideoRecordRange).key() })
        val restored = sessionHelper.getEditorEffects()
        assertEquals(effects.videoVolume, restored.videoVolume)
        // Music is compared by timing, volume, titles, type and the copied file's bytes; its uuid
        // and URIs are left out.
        fun SerializableMusicEffect.key() = listOf(effectDurationMs, startOnSourceMs, startOnTimelineMs, volume, sourceTitle, sourceArtist, type, File(sourceUri.path!!).readBytes().toList())
        assertEquals(effects.musics.map { it.key() }, restored.musics.map { it.key() })
        val sticker = restored.objects.single() as SerializableObjectEffect.Sticker
        val before = effects.objects.single() as SerializableObjectEffect.Sticker
        // Sticker timing and creation time must match exactly; its coordinates, being floats,
        // within 0.01.
        assertEquals(listOf(before.startOnTimelineMs, before.effectDurationMs, before.creationTimestampMs), listOf(sticker.startOnTimelineMs, sticker.effectDurationMs, sticker.creationTimestampMs))
        before.coordinatesParams.let { c -> floatArrayOf(c.x, c.y, c.width, c.height, c.scale, c.rotation) }.let { expected ->
            val c = sticker.coordinatesParams
            assertArrayEquals(expected, floatArrayOf(c.x, c.y, c.width, c.height, c.scale, c.rotation), 0.01f)
        }
        assertArrayEquals(File(before.uri.path!!).readBytes(), File(sticker.uri.path!!).readBytes())
        // Visual effects, unlike the music, must keep their uuid, along with class name, timing
        // and timeline index.
        fun SerializableTimedEffect.key() = listOf(drawableClassName, startOnTimelineMs, effectDurationMs, timelineIndex, uuid)
        assertEquals(effects.visuals.map { it.key() }, restored.visuals.map { it.key() })
    }
}
