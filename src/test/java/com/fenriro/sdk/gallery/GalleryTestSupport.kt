package com.fenriro.sdk.gallery

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.ImageView
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.VibrationManager
import org.koin.core.context.loadKoinModules
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.FakeMediaProvider
import java.io.File
import java.time.Duration
import java.util.Locale

/**
 * The device's media for the gallery tests: Robolectric's MediaStore, filled with files made here.
 */
object TestMedia {

    fun install() {
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY)
    }

    fun insertVideo(context: Context, name: String, folder: String, durationMs: Long) =
        insert(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name, "video/mp4", folder) {
            put(MediaStore.MediaColumns.DURATION, durationMs)
        }

    fun insertImage(context: Context, name: String, folder: String, mimeType: String = "image/jpeg") =
        insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, mimeType, folder) {}

    /**
     * MediaStore names the item's album after its folder ([folder], one of the standard ones).
     */
    private fun insert(context: Context, collection: Uri, name: String, mimeType: String, folder: String, extra: ContentValues.() -> Unit): Uri {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, "$folder/")
            put(MediaStore.MediaColumns.WIDTH, 720)
            put(MediaStore.MediaColumns.HEIGHT, 1280)
            extra()
        }
        val uri = context.contentResolver.insert(collection, values)!!
        // The file that MediaStore made for the item gets its content.
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use {
            it.moveToFirst()
            File(it.getString(0)).apply { parentFile!!.mkdirs() }.writeText(name)
        }
        return uri
    }
}

/**
 * Bindings that the gallery asks for and that the video editor's module provides in the program
 * (not yet in the build): an image loader that draws nothing, the duration formatter, the
 * shortest video, the AutoCut durations and the vibration.
 */
fun loadEditorBindingsForGallery() = loadKoinModules(module {
    factory<ImageLoader> { NoImageLoader }
    single<DurationFormatter>(named("galleryDurationFormatter")) {
        object : DurationFormatter {
            override fun format(durationMs: Long, locale: Locale) = "${durationMs / 1000}s"
        }
    }
    single(named("minVideoSourceDuration")) { 1000L }
    single<FeatureDurationConfigProvider> { object : FeatureDurationConfigProvider {} }
    single<VibrationManager> { object : VibrationManager {} }
})

private object NoImageLoader : ImageLoader {
    override fun getImageBitmap(uri: Uri, skipCache: Boolean): Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    override fun loadImage(view: ImageView, uri: Uri, placeholderRes: Int?, errorPlaceholderRes: Int?, isCircle: Boolean, cornerRadiusPx: Int, skipCache: Boolean, timeoutMs: Int) = Unit
    override fun loadFileImage(view: ImageView, uri: Uri, placeholderRes: Int?, errorPlaceholderRes: Int?, isCircle: Boolean, cornerRadiusPx: Int, skipCache: Boolean) = Unit
    override fun loadSticker(view: ImageView, uri: Uri, isHiRes: Boolean, width: Int, height: Int) = Unit
    override fun loadGif(view: ImageView, uri: Uri, onResourceReady: (Drawable) -> Unit) = Unit
    override fun loadThumbnail(view: ImageView, uri: Uri, placeholderRes: Int?, errorPlaceholderRes: Int?, isCircle: Boolean, cornerRadiusPx: Int, allowSizeMultiplier: Boolean, onResourceReady: (Drawable) -> Unit, onFailed: () -> Unit) = Unit
}

/**
 * Runs the main looper, moving its clock on as a device's would (animations, frames), until
 * [condition] holds: the gallery also loads on background threads.
 */
fun idleUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
}
