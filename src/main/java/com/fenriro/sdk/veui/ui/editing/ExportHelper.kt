/*
 * Checks that an edited video can be exported, runs the user through the configured draft-saving
 * flow, and then stores the export parameters. prepareExport first checks the duration limits and
 * free space, then posts an EditorNextAction on nextActionData. The UI runs the callback that
 * action carries, or the dialog's positive or negative block. That block may save or update
 * drafts, then calls setExportParams and finally the caller's onActionNext. Duration failures are
 * posted to errorMessage, while a lack of space is only logged. Saving a draft briefly swaps
 * DraftManager's current draft, so its steps must run in the order written.
 */
package com.fenriro.sdk.veui.ui.editing

import android.content.Context
import android.os.Bundle
import android.util.Size
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.isCurrentDraftInEdit
import com.fenriro.sdk.core.domain.DraftAlertType
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorNextAction
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.session.EditorSessionProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job

internal class ExportHelper(
    val context: Context,
    private val editorConfig: EditorConfig,
    private val sessionHelper: EditorSessionHelper,
    private val draftConfig: DraftConfig,
    private val draftManager: DraftManager,
    private val exportParamsHolder: ExportParamsHolder,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    private val sessionProvider: EditorSessionProvider
) {
    private var draftWaitSavingJob: Job? = null

    /**
     * Only this class writes the mutable holder; observers get the read-only LiveData below.
     */
    private val _nextActionData = MutableLiveData<Event<EditorNextAction>>()
    val nextActionData: LiveData<Event<EditorNextAction>> = _nextActionData

    private val _errorMessage = MutableLiveData<Event<String>>()
    val errorMessage: LiveData<Event<String>> = _errorMessage
    /**
     * Returns false and posts a localized message when the summed range duration is outside the
     * configured limits; preview mode skips both checks. Both comparisons are strict, so a
     * duration equal to a limit passes. The minutes shown are truncated, so a 90000 ms maximum is
     * reported as 1, and a 3000 ms minimum as 3 seconds.
     */
    fun checkExportDurationLimitations(
        videoRanges: List<VideoRecordRange>,
        preview: Boolean
    ): Boolean {
        val totalDurationMs = videoRanges.calculateDuration()
        val maxTotalVideoDurationMs = editorConfig.maxTotalVideoDurationMs
        val minTotalVideoDurationMs = editorConfig.minTotalVideoDurationMs
        if (totalDurationMs > maxTotalVideoDurationMs && !preview) {
            _errorMessage.value =
                Event(context.getString(
                    R.string.err_videoeditor_invalid_duration_too_long,
                    TimeUnit.MILLISECONDS.toMinutes(maxTotalVideoDurationMs)
                ))
            return false
        }
        if (totalDurationMs < minTotalVideoDurationMs && !preview) {
            _errorMessage.value = Event(
                context.getString(
                    R.string.err_videoeditor_invalid_duration_not_enough,
                    TimeUnit.MILLISECONDS.toSeconds(minTotalVideoDurationMs)
                )
            )
            return false
        }
        return true
    }

    fun prepareExport(
        preview: Boolean,
        videoRanges: VideoRangeList,
        saveDrafts: Boolean,
        onActionNext: (exportRequested: Boolean, draft: Draft?) -> Unit,
        releasePlayer: Boolean = true,
        extras: Bundle,
        musicEffects: List<MusicEffect>,
        videoVolume: Float,
        effects: Effects
    ) {
        // Returns without posting any next action, so the flow ends with only the error message.
        if (!checkExportDurationLimitations(
                videoRanges = videoRanges.data,
                preview = preview
            )
        ) return

        // The disk-space check estimates from playback durations at speed 1f; on failure nothing
        // is posted to either LiveData.
        if (!hasEnoughSpaceForExport(videos = videoRanges)) {
            SdkLogger.error(TAG, "!!! NOT ENOUGH SPACE TO EXPORT VIDEO !!!")
            return
        }

        // Path that keeps drafts unchanged, so the caller receives a null draft.
        val skipDraftUpdate: (exportRequested: Boolean) -> Unit = { exportNeeded ->
            setExportParams(videoRanges, releasePlayer, musicEffects, videoVolume, effects)
            onActionNext(exportNeeded, null)
        }

        // Updates the draft if the current one is being edited, otherwise saves a new export copy.
        // Export params are set only after the draft work, right before onActionNext.
        val updateDraft: (exportNeeded: Boolean) -> Unit = { exportNeeded ->
            val updatedDraft = if (shouldUpdateCurrentDraft()) {
                updateCurrentDraft(extras)
            } else {
                saveCurrentDraft(extras)
            }
            setExportParams(videoRanges, releasePlayer, musicEffects, videoVolume, effects)
            onActionNext(exportNeeded, updatedDraft)
        }

        if (saveDrafts) {
            val draftExportFlowWithDialog = draftConfig
            // Every branch below passes exportRequested false except the ASK_IF_SAVE_NOT_EXPORT
            // positive button, which passes true. The else branch posts nothing, so the export
            // flow stops there.
            when (draftExportFlowWithDialog) {
                DraftConfig.ENABLED_SAVE_BY_DEFAULT -> {
                    _nextActionData.value = Event(
                        EditorNextAction.DoActionNext(onActionNext = { updateDraft(false) })
                    )
                }
                DraftConfig.ENABLED_ASK_TO_SAVE,
                DraftConfig.ENABLED_ASK_IF_SAVE_NOT_EXPORT -> {
                    _nextActionData.value = Event(
                        EditorNextAction.ShowDialog(
                            alertType = if (shouldUpdateCurrentDraft()) DraftAlertType.UPDATE else DraftAlertType.SAVE,
                            positiveBlock = {
                                updateDraft(draftExportFlowWithDialog == DraftConfig.ENABLED_ASK_IF_SAVE_NOT_EXPORT)
                            },
                            negativeBlock = { skipDraftUpdate(false) }
                        )
                    )
                }
                DraftConfig.DISABLED -> {
                    _nextActionData.value = Event(
                        EditorNextAction.DoActionNext(onActionNext = { skipDraftUpdate(false) })
                    )
                }
                else -> {}
            }
        } else {
            // With saveDrafts off, the behaviour is the same as DraftConfig.DISABLED.
            _nextActionData.value = Event(
                EditorNextAction.DoActionNext(onActionNext = { skipDraftUpdate(false) })
            )
        }
    }

    private fun setExportParams(
        videoRanges: VideoRangeList,
        releasePlayer: Boolean,
        musicEffects: List<MusicEffect>,
        videoVolume: Float,
        effects: Effects,
    ) {
        // Both the preview size and the export size start from the same optimal editor size; only
        // the preview is fitted to the 9:16 ratio.
        exportParamsHolder.setExportTaskParams(
            ExportTaskParams(
                effects = effects,
                videos = videoRanges,
                music = musicEffects,
                videoVolume = videoVolume,
                previewSize = getPreferredVideoSize(),
                previewAspectRatio = EditorAspectSettings._9_16.aspectRatio,
                exportSize = mediaResolutionProvider.provideOptimalEditorVideoSize(),
                releasePlayer = releasePlayer,
            )
        )
    }

    /**
     * If the current draft has a parent left by an earlier saveCurrentDraft, it is unlinked, the
     * old parent is deleted, and a fresh export copy is saved and returned. Without a parent, the
     * current draft is returned unchanged. The cast throws if there is no current draft.
     */
    internal fun updateCurrentDraft(extras: Bundle): Draft {
        val currentDraft = draftManager.current.value as Draft
        val parentDraft = currentDraft.parent
        return if (parentDraft != null) {
            // Unlinking before the delete keeps the current draft from pointing at a deleted
            // parent.
            draftManager.update(currentDraft.copy(parent = null))
            draftManager.delete(parentDraft)
            saveCurrentDraft(extras)
        } else {
            currentDraft
        }
    }

    private fun saveCurrentDraft(extras: Bundle): Draft {
        /**
         * for future export, create and save new draft
         * that is not tied to the current (edit) draft and current video.
         */
        val exportDraft = draftManager.copy(
            bundle = extras
        ).also {
            /** Save (copied) draft without a parent */
            draftManager.update(draft = it.copy(parent = null))
        }

        /**
         * save edit draft with the export draft as its parent
         */
        val editDraft = draftManager.current.value as Draft
        // This parent link is what lets a later updateCurrentDraft find and replace the export
        // copy.
        draftManager.update(
            draft = editDraft.copy(parent = exportDraft)
        )

        /** Update DraftManager current draft */
        draftManager.setCurrentDraft(exportDraft, bundle = extras)

        /** set Parent project effects while the EXPORT draft is current */
        sessionProvider.updateParentEffects()

        /** Reset DraftManager current draft */
        draftManager.setCurrentDraft(editDraft, loadIt = true, bundle = extras)

        // Any pending draft-wait job is cancelled once the swap back to the edit draft is done.
        draftWaitSavingJob?.cancel()

        return exportDraft
    }

    /**
     * Resolves the optimal editor resolution to a 9:16 size used as the export preview size.
     */
    private fun getPreferredVideoSize(): Size = mediaResolutionProvider.provideOptimalEditorVideoSize()
        .let {
            mediaSizeResolver.resolveSize(
                videoResolution = it,
                aspectRatio = EditorAspectSettings._9_16.aspectRatio,
            )
        }

    private fun shouldUpdateCurrentDraft(): Boolean = draftManager.isCurrentDraftInEdit()

    /**
     * Sums each range's playback duration and checks it at normal speed.
     */
    private fun hasEnoughSpaceForExport(videos: VideoRangeList): Boolean = sessionHelper.hasEnoughSpace(
        totalDurationMs = videos.data.sumOf { it.providePlaybackDurationMs() },
        speed = 1f,
    )

    companion object {
        private const val TAG = "ExportHelper"
    }
}
