package com.fenriro.sdk.veui.ui.widget.timeline

import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.util.Size
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.data.session.SerializableVideoPlaylist
import com.fenriro.sdk.veui.data.session.SerializableVideoSource
import com.fenriro.sdk.veui.data.session.emptySessionV2
import com.fenriro.sdk.veui.ui.editing.TimelineManager
import android.widget.TextView
import com.fenriro.sdk.setLicense
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

/** The licence the video editor needs, given as tests may: by reflection. */
internal fun giveVideoEditorLicense() = setLicense(License(supportsVeSdk = true))

/** An 8 s video on the editor's timeline, as the editor leaves it for its effect editors. */
internal fun prepareEightSecondTimeline(): VideoRangeList {
    val source = SerializableVideoSource(
        Uri.parse("file:///videos/a.mp4"), 0, 8000, 8000, Rotation.ROTATION_0, VideoSourceType.GALLERY, false, Uri.EMPTY, true
    )
    val session = emptySessionV2.copy(playlist = SerializableVideoPlaylist(listOf(source), emptyList()))
    // The editor saves its session before it opens an effect editor, which lays it on its timelines.
    GlobalContext.get().get<EditorSessionHelper>().writeSession(session)
    val timelineManager = GlobalContext.get().get<TimelineManager>()
    timelineManager.prepare(session, Size(720, 1280), false, 0)
    idle()
    return VideoRangeList(timelineManager.videoRecords)
}

internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Waits for [condition], as lists diffed off the main thread need. */
internal fun waitUntil(condition: () -> Boolean) {
    repeat(500) {
        idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not met")
}

/** Taps the editor's action button titled [title]. */
internal fun RecyclerView.tapAction(title: String) {
    idle()
    val buttons = (0 until childCount).map { getChildAt(it) as TextView }
    buttons.singleOrNull { it.text == title }?.performClick() ?: throw AssertionError("no $title in ${buttons.map { it.text }}")
    idle()
}

/** Drags a finger on [view] from ([fromX], [y]) to ([toX], [toY]). */
internal fun View.drag(fromX: Float, y: Float, toX: Float, toY: Float = y) {
    val time = SystemClock.uptimeMillis()
    dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0))
    dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, toX, toY, 0))
    dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, toY, 0))
    idle()
}

/** The x of [timeMs] on an 8 s timeline [view], and the y of its effect row [row]. */
internal fun View.xOf(timeMs: Long) = width * timeMs / 8000f

internal fun View.rowY(row: Int) = resources.displayMetrics.density * (48 + 36 * row + 18)
