/*
 * Round-trips sessions through the Koin-provided EditorSessionHelper: a full editor session
 * through writeSession and getSessionV2 and through an EditorArgsV2 parcel, a camera track without
 * an artist, and a trimmer session that must remain after the editor session is cleared. Editor
 * sessions are compared by assertSameSession, which checks text segments on their own because they
 * are arrays.
 */
package com.fenriro.sdk.veui.data.session

import android.net.Uri
import android.os.Parcel
import android.os.ParcelUuid
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.data.session.SessionType
import com.fenriro.sdk.core.domain.SerializableCameraTrack
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.data.transitions.EmptyTransitionEffectProvider
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.domain.EditorArgsV2
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** Sessions written by the session helper and read back, as the editor and the trimmer restore them. */
@RunWith(RobolectricTestRunner::class)
class EditorSessionHelperTest {

    /**
     * A getter, so the helper is fetched from the current Koin context on each use.
     */
    private val sessionHelper get() = GlobalContext.get().get<EditorSessionHelper>()

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Sources share every field but the name and the two values after the URI.
     */
    private fun source(name: String, from: Long, to: Long) = SerializableVideoSource(
        Uri.parse("file:///videos/$name"), from, to, 5000, Rotation.ROTATION_90, VideoSourceType.GALLERY, false, Uri.EMPTY, true
    )

    /**
     * One set of coordinates is shared by the text, sticker and blur.
     */
    private val coordinates = ObjectEffectCoordinatesParams(10f, 20f, 200f, 100f, 1.5f, 30f)

    /**
     * Builds a session with one effect of each kind: color, music, text, sticker, blur, timed
     * visual, auto cut and a playlist transition.
     */
    private fun session(): EditorSessionV2 {
        val timed = SerializableTimedEffect("AcidDrawable", 1000, 2000, "Acid", "fx/acid", 1, 1, "", ParcelUuid(UUID.randomUUID()))
        val music = SerializableMusicEffect(
            ParcelUuid(UUID.randomUUID()), Uri.parse("file:///music/a.m4a"), Uri.parse("file:///music/a.m4a"), null,
            4000, 500, 0, 0.7f, 0, "Song", 9000, MusicEffectType.TRACK, 4000, Uri.parse("file:///music/a.m4a"), "Artist",
            FadeEffect(100, 200), "cover", "track", "sub"
        )
        val text = SerializableObjectEffect.Text(
            ParcelUuid(UUID.randomUUID()), coordinates, 0, 3000, 2, 11, Uri.parse("file:///text.webp"),
            TextOnVideoAppearanceParams("Hello", null, 1, 12f, intArrayOf(5), 3, 4, 0, true, "Sans", false, 0L)
        )
        val sticker = SerializableObjectEffect.Sticker(
            ParcelUuid(UUID.randomUUID()), coordinates, 500, 1500, 3, 12, Uri.parse("file:///gif"), "Cat", false, "https://stickers/cat"
        )
        val blur = SerializableObjectEffect.Blur(
            ParcelUuid(UUID.randomUUID()), coordinates, 0, 5000, 4, 13, "Pixelation", 1, "circle", Uri.parse("file:///mask.png"), 16
        )
        return EditorSessionV2(
            SerializableVideoPlaylist(listOf(source("a.mp4", 0, 5000), source("b.mp4", 1000, 4000)), listOf("FadeDrawable")),
            SerializableEditorEffects(
                SerializableColorV1Effect("luts/warm"), 0.5f, 0.25f, listOf(music), listOf(text, sticker, blur), listOf(timed),
                SerializableAutoCutEffects(listOf(timed))
            ),
            EditorAspectSettings._4_5
        )
    }

    /** Equal apart from the text segments, which are arrays. */
    private fun assertSameSession(expected: EditorSessionV2, actual: EditorSessionV2) {
        // IntArray equality in a data class is by identity, so segments are first compared element
        // by element.
        val segments = { s: EditorSessionV2 -> s.editorEffectsParams.objects.filterIsInstance<SerializableObjectEffect.Text>().map { it.appearanceParams.textSegments } }
        assertArrayEquals(segments(expected).toTypedArray(), segments(actual).toTypedArray())
        // Every text's segments are then set to an empty array so that the other fields decide the
        // toString comparison.
        val withoutSegments = { s: EditorSessionV2 ->
            s.copy(editorEffectsParams = s.editorEffectsParams.copy(objects = s.editorEffectsParams.objects.map {
                if (it is SerializableObjectEffect.Text) it.copy(appearanceParams = it.appearanceParams.copy(textSegments = IntArray(0))) else it
            }))
        }
        assertEquals(withoutSegments(expected).toString(), withoutSegments(actual).toString())
    }

    @Test
    fun editorSessionWithEveryKindOfEffectIsSavedAndRestored() {
        // The same session is checked twice: read back from the helper's storage, then carried
        // through a parcel.
        val session = session()
        sessionHelper.writeSession(session)
        assertSameSession(session, sessionHelper.getSessionV2())

        // The editor's arguments carry the session across screens as a parcel.
        val parcel = Parcel.obtain()
        EditorArgsV2(session, enableRecordingWithoutMask = false).writeToParcel(parcel, 0)
        // Rewinds the parcel so createFromParcel reads from where writing began.
        parcel.setDataPosition(0)
        assertSameSession(session, EditorArgsV2.CREATOR.createFromParcel(parcel).session)
        // Returns the parcel to the pool once it has been read.
        parcel.recycle()
    }

    @Test
    fun cameraTrackWithoutAnArtistIsRestoredWithoutOne() {
        // The artist is written as null and must read back as null.
        sessionHelper.setCameraTrack(SerializableCameraTrack(UUID.randomUUID(), Uri.parse("file:///music/a.m4a"), "Song", null, 0, 4000))
        assertNull(sessionHelper.getCameraTrack()!!.artist)
    }

    @Test
    fun trimmerSessionIsRestoredAndOutlivesTheEditorSession() {
        val videos = listOf(
            VideoRecordRange(durationMs = 5000, speed = 1f, sourceUri = Uri.parse("file:///a.mp4"), playFromMs = 1000, playToMs = 4000, type = VideoSourceType.GALLERY),
            VideoRecordRange(durationMs = 3000, speed = 1f, sourceUri = Uri.parse("file:///b.mp4"), type = VideoSourceType.CAMERA)
        )
        // The transition joins the two videos by their mediaId; its provider is expected to be
        // saved under the name EmptyTransitionDrawable.
        val transition = TransitionData(videos[0].mediaId, videos[1].mediaId, true, EmptyTransitionEffectProvider())
        with(sessionHelper) {
            saveTrimmerSession(videos, listOf(transition))
            setAspectSettings(EditorAspectSettings._1_1)
            setEntryPoint(EntryPoint.TRIMMER)
            saveEditorSession(videos)
            // The editor session saved after the trimmer one reads back with type EDITOR.
            assertEquals(SessionType.EDITOR, getLastEditorSession(false)!!.type)

            // Clearing the editor session must leave the trimmer session, aspect and entry point
            // in place.
            clearEditorSession()

            assertNull(getLastEditorSession(false))
            val trimmer = getLastTrimmerSession()!!
            assertEquals(SessionType.TRIMMER, trimmer.type)
            // The second video had no play range and comes back as 0 to its 3000 ms duration.
            assertEquals(listOf(1000L to 4000L, 0L to 3000L), trimmer.videoRecords.map { it.playFromMs to it.playToMs })
            assertEquals(listOf("EmptyTransitionDrawable"), getTrimmerTransitions())
            assertEquals(EditorAspectSettings._1_1, getAspectSettings())
            assertEquals(EntryPoint.TRIMMER, getEntryPoint())
        }
    }
}
