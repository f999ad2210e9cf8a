/*
 * Stores editing drafts as directories on disk and tracks which one is being edited, exposing both
 * through state flows. Each draft directory holds a JSON metadata file and a session subtree whose
 * media folders are handed out by the storage provider. A small pointer file names the current
 * draft's directory so it is found again after a restart. Each overriding method is synchronized,
 * and any change of the current draft goes through setCurrent, so the flow and the pointer file
 * change together. Saves and deletes then rescan the drafts directory to rebuild the list.
 */
package com.fenriro.sdk.core.data

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.data.session.SessionFileRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.Calendar

/**
 * Keeps each draft in its own directory under `drafts` in the app's files. A draft is listed in
 * [allDrafts] once [update] has written its `draft.json`; the draft being edited without being
 * saved yet is only [current]. The current draft is remembered across restarts, so an unfinished
 * session can be restored.
 */
class DraftManagerImpl(context: Context) : DraftManager {

    private val draftsDir = File(context.filesDir, DRAFTS_DIR)
    private val currentFile = File(draftsDir, CURRENT_FILE)

    /**
     * Read once at construction; a pointed-to directory without readable metadata still yields a
     * bare draft, dated by the directory's modification time.
     */
    private val _current = MutableStateFlow(readCurrentPointer())
    override val current: StateFlow<Draft?> = _current.asStateFlow()

    /**
     * loadDrafts keeps only directories with a readable draft.json, so unsaved drafts stay out of
     * this list.
     */
    private val _allDrafts = MutableStateFlow(loadDrafts())
    override val allDrafts: StateFlow<List<Draft>> = _allDrafts.asStateFlow()

    /**
     * Set only by setCurrentDraft with keepState; cleared by resetPreviousDraft and by deleting
     * that draft.
     */
    private var previous: Draft? = null

    /**
     * Storage of the current draft; a new unsaved draft is made current when there is none.
     */
    @Synchronized
    override fun getStorageProvider(): MediaSessionStorageProvider = DraftStorage(currentOrNew().dir)

    @Synchronized
    override fun setCurrentDraft(draft: Draft?, keepState: Boolean, loadIt: Boolean, bundle: Bundle) {
        // With keepState false the earlier remembered draft is kept, so resetPreviousDraft still
        // returns to it.
        if (keepState) {
            previous = _current.value
        }
        // With loadIt the draft is re-read from its draft.json, and the passed draft is used when
        // that file is missing or fails to parse; null clears the current draft and deletes the
        // pointer file.
        setCurrent(if (loadIt && draft != null) readDraft(draft.dir) ?: draft else draft)
    }

    @Synchronized
    override fun resetPreviousDraft() {
        // When nothing was remembered, this clears the current draft.
        setCurrent(previous)
        previous = null
    }

    @Synchronized
    override fun copy(bundle: Bundle): Draft {
        // Without a current draft, an empty new draft is created and made current first, so the
        // copy is empty.
        val source = currentOrNew()
        val now = System.currentTimeMillis()
        val target = newDraftDir(now)
        // draft.json is skipped, so the copy stays out of allDrafts until update is called on it.
        source.dir.listFiles()
            ?.filter { it.name != META_FILE }
            ?.forEach { it.copyRecursively(File(target, it.name), overwrite = true) }
        val preview = source.preview.let { preview ->
            val path = preview.uri.path
            // A file preview inside the source directory is moved to the same relative path in the
            // copy, e.g. drafts/100/session/x.jpg becomes drafts/200/session/x.jpg when the target
            // is drafts/200; other previews are kept as they are.
            if (preview.uri.scheme == "file" && path != null && path.startsWith(source.dir.path)) {
                preview.copy(uri = Uri.fromFile(File(target, path.removePrefix(source.dir.path).trimStart('/'))))
            } else {
                preview
            }
        }
        // The copy has no parent, and its index counts saved drafts of the same day plus one, so
        // the first draft of a day gets 1.
        return Draft(
            dir = target,
            creationTimestampMs = now,
            sameDayIndex = nextSameDayIndex(now),
            durationMs = source.durationMs,
            preview = preview
        )
    }

    /**
     * Saves [draft] with the length and the first video (as its preview) of its session's editor
     * videos as they are now.
     */
    @Synchronized
    override fun update(draft: Draft) {
        // Duration and preview are taken from the session file, so any values the caller set for
        // them are replaced.
        val saved = draft.withSessionVideos()
        try {
            saved.dir.mkdirs()
            // A failed write is only logged; the list below is still rebuilt from whatever
            // draft.json is on disk.
            File(saved.dir, META_FILE).writeText(saved.toJson().toString())
        } catch (e: IOException) {
            SdkLogger.error(TAG, "Cannot save draft = ${saved.dir}", e)
        }
        // The current draft is refreshed only when the saved one shares its directory.
        if (saved.sameAs(_current.value)) {
            setCurrent(saved)
        }
        _allDrafts.value = loadDrafts()
    }

    private fun Draft.withSessionVideos(): Draft {
        // Each source adds its span toPositionMs - fromPositionMs, e.g. 2000..7000 and 0..3000
        // give 8000; when no session is returned, the duration is 0 and the preview is empty.
        val videos = SessionFileRepository().deserializeEditorSession(File(dir, SESSION_FILE))?.sources.orEmpty()
        return copy(
            durationMs = videos.sumOf { it.toPositionMs - it.fromPositionMs },
            preview = videos.firstOrNull()?.let { DraftPreview(it.sourceUri, it.rotation) } ?: DraftPreview()
        )
    }

    @Synchronized
    override fun delete(draft: Draft) {
        draft.dir.deleteRecursively()
        if (draft.sameAs(_current.value)) {
            setCurrent(null)
        }
        // Forgetting it keeps resetPreviousDraft from restoring a draft whose directory is gone.
        if (draft.sameAs(previous)) {
            previous = null
        }
        _allDrafts.value = loadDrafts()
    }

    private fun currentOrNew(): Draft = _current.value ?: run {
        val now = System.currentTimeMillis()
        // The new draft becomes current and is written to the pointer file, but no draft.json is
        // written for it.
        Draft(dir = newDraftDir(now), creationTimestampMs = now).also { setCurrent(it) }
    }

    private fun setCurrent(draft: Draft?) {
        _current.value = draft
        try {
            draftsDir.mkdirs()
            // Only the directory name is stored; readCurrentPointer resolves it against draftsDir.
            if (draft == null) currentFile.delete() else currentFile.writeText(draft.dir.name)
        } catch (e: IOException) {
            SdkLogger.warning(TAG, "Cannot store current draft", e)
        }
    }

    private fun readCurrentPointer(): Draft? {
        if (!currentFile.isFile) return null
        val dir = File(draftsDir, currentFile.readText().trim())
        if (!dir.isDirectory) return null
        return readDraft(dir) ?: Draft(dir = dir, creationTimestampMs = dir.lastModified())
    }

    private fun newDraftDir(timestampMs: Long): File {
        var dir = File(draftsDir, timestampMs.toString())
        var suffix = 1
        // Drafts created in the same millisecond get directories 100, 100_1, 100_2 and so on.
        while (dir.exists()) {
            dir = File(draftsDir, "${timestampMs}_${suffix++}")
        }
        dir.mkdirs()
        return dir
    }

    private fun loadDrafts(): List<Draft> =
        draftsDir.listFiles()?.filter { it.isDirectory }?.mapNotNull { readDraft(it) }.orEmpty()

    private fun nextSameDayIndex(timestampMs: Long): Int {
        val day = dayOf(timestampMs)
        // Only saved drafts are counted.
        return _allDrafts.value.count { dayOf(it.creationTimestampMs) == day } + 1
    }

    private fun dayOf(timestampMs: Long): Int = Calendar.getInstance().run {
        // The key is year * 1000 + day of year in the default time zone, e.g. day 45 of 2024 gives
        // 2024045; day of year never exceeds 366, so keys of different years do not collide.
        timeInMillis = timestampMs
        get(Calendar.YEAR) * 1000 + get(Calendar.DAY_OF_YEAR)
    }

    private fun readDraft(dir: File, depth: Int = 0): Draft? {
        val meta = File(dir, META_FILE)
        if (!meta.isFile) return null
        return try {
            val json = JSONObject(meta.readText())
            // The creation time is required, and getLong throws when it is missing, so such a
            // draft reads as null. Other fields default to 0 or empty. The parent is followed one
            // level only, so a chain or loop of parent names cannot recurse.
            Draft(
                dir = dir,
                creationTimestampMs = json.getLong(KEY_CREATED),
                sameDayIndex = json.optInt(KEY_SAME_DAY_INDEX),
                durationMs = json.optLong(KEY_DURATION),
                preview = DraftPreview(
                    uri = json.optString(KEY_PREVIEW_URI).takeIf { it.isNotEmpty() }?.let(Uri::parse) ?: Uri.EMPTY,
                    rotation = Rotation.fromAngle(json.optInt(KEY_PREVIEW_ROTATION))
                ),
                parent = json.optString(KEY_PARENT).takeIf { it.isNotEmpty() && depth == 0 }
                    ?.let { readDraft(File(draftsDir, it), depth + 1) }
            )
        } catch (e: JSONException) {
            SdkLogger.warning(TAG, "Cannot read draft = $dir", e)
            null
        } catch (e: IOException) {
            SdkLogger.warning(TAG, "Cannot read draft = $dir", e)
            null
        }
    }

    /**
     * An empty preview is written as an empty string and read back as Uri.EMPTY; the rotation is
     * written as its angle and read back through Rotation.fromAngle.
     */
    private fun Draft.toJson(): JSONObject = JSONObject()
        .put(KEY_CREATED, creationTimestampMs)
        .put(KEY_SAME_DAY_INDEX, sameDayIndex)
        .put(KEY_DURATION, durationMs)
        .put(KEY_PREVIEW_URI, if (preview.uri == Uri.EMPTY) "" else preview.uri.toString())
        .put(KEY_PREVIEW_ROTATION, preview.rotation.angle)
        .put(KEY_PARENT, parent?.dir?.name.orEmpty())

    /**
     * Directories of the session kept in [root]; each is created when asked for.
     */
    private class DraftStorage(root: File) : MediaSessionStorageProvider {
        override val rootStorageDir: File = root
        // Each getter creates its directory on access, so callers can write into it at once; every
        // media folder sits under rootStorageDir/session.
        override val sessionDir: File get() = dir(rootStorageDir, SESSION_DIR)
        override val moviesDir: File get() = dir(sessionDir, "movies")
        override val cameraDir: File get() = dir(sessionDir, "camera")
        override val slideshowDir: File get() = dir(sessionDir, "slideshow")
        override val audioDir: File get() = dir(sessionDir, "audio")

        private fun dir(parent: File, name: String) = File(parent, name).apply { mkdirs() }
    }

    private companion object {
        const val TAG = "DraftManager"
        const val DRAFTS_DIR = "drafts"
        const val CURRENT_FILE = "current.txt"
        const val META_FILE = "draft.json"
        const val SESSION_DIR = "session"
        /**
         * Resolved against a draft directory, this is the session file inside the moviesDir layout
         * of DraftStorage.
         */
        const val SESSION_FILE = "$SESSION_DIR/movies/session.txt"
        const val KEY_CREATED = "creationTimestampMs"
        const val KEY_SAME_DAY_INDEX = "sameDayIndex"
        const val KEY_DURATION = "durationMs"
        const val KEY_PREVIEW_URI = "previewUri"
        const val KEY_PREVIEW_ROTATION = "previewRotation"
        const val KEY_PARENT = "parent"
    }
}
