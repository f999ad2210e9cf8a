package com.fenriro.sdk.veui.ui.editor.v2

import android.view.ViewTreeObserver
import android.widget.PopupWindow
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ActionItemAdapter
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.OnAudioBrowserContentCloseHandler
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.veui.databinding.FragmentEditorV2Binding
import com.fenriro.sdk.veui.domain.EditorArgsV2
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.captions.CaptionsDeleteDialog
import com.fenriro.sdk.veui.ui.editing.EffectTypeAdapter
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.music.EditVolumeCallback
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import org.koin.android.ext.android.inject

/**
 * Create through newInstance so the editor arguments are in the bundle that the args property
 * reads.
 */
class VideoEditorV2Fragment :
    SdkBaseFragment(),
    OnStickerEffectChangeHandler,
    GalleryPermissionRequestConsumer,
    OnMusicTrackHandler,
    OnAudioBrowserContentCloseHandler,
    VideoCaptionsV2BottomSheet.CaptionsBottomSheetCallback,
    CaptionsDeleteDialog.Callback,
    EditVolumeCallback {

    companion object {
        private const val EXTRA_EDITOR_ARGS = "EXTRA_EDITOR_ARGS"
        /**
         * The key string is not the constant's name, so any bundle entry must use
         * "EXTRA_SAVED_SESSION".
         */
        private const val EXTRA_USE_LAST_SAVED_SESSION = "EXTRA_SAVED_SESSION"
        const val TAG = "VEV2EditorFragment"
        const val TEXT_BACKGROUND_RADIUS_COEFFICIENT = 4

        @JvmStatic
        fun newInstance(args: EditorArgsV2): VideoEditorV2Fragment {
            SdkLogger.debug(TAG, "newInstance")
            // Arguments are set before the fragment is attached, so the system restores them when
            // it recreates the fragment.
            return VideoEditorV2Fragment().apply {
                arguments = bundleOf(
                    EXTRA_EDITOR_ARGS to args,
                )
            }
        }
    }

    private val args: EditorArgsV2 by lazy {
        // Read on first access and cached after that. requireArguments() throws if no bundle was
        // set, and the cast fails if the entry is missing or of another type.
        requireArguments().get(EXTRA_EDITOR_ARGS) as EditorArgsV2
    }

    /**
     * Scoped to this fragment, so the view model outlives configuration changes but not the
     * fragment.
     */
    private val viewModel by viewModels<VideoEditorV2FragmentViewModel> { viewModelFactory }

    private val imageLoader by inject<ImageLoader>()
    private val timelineViewProvider by inject<TimelineViewProvider>()

    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var trimmerActionCallback: VideoTrimmerFragment.ActionCallback? = null

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var actionCallback: EditorFragment.OnActionCallback

    /**
     * Bound to the fragment's view, so it is usable only while that view exists.
     */
    private val binding by viewBinding(FragmentEditorV2Binding::bind)

    private var popupWindow: PopupWindow? = null

    private var requestReplaceSticker: Boolean = false
    private val effectTypesAdapter = EffectTypeAdapter()
    private val textBackgroundPadding by lazyNone<BoxPadding>()
    private var galleryResultHandler: OnGalleryResultHandler? = null
    private lateinit var audioContentRequestResult: ContentFeatureProvider.Result<TrackData>

    private lateinit var boardActionsCallback: BoardActionsCallback
    private lateinit var backPressedCallback: BackPressedCallback
    private lateinit var editorTextActionsViewCallback: EditorTextActionsViewCallback
    private lateinit var checkableEffectsActionCallback: CheckableEffectsActionCallback

    private lateinit var stickersActionAdapter: ActionItemAdapter
    private lateinit var pixelationActionAdapter: ActionItemAdapter
    private lateinit var effectTypesActionsAdapter: ActionItemAdapter
    private lateinit var captionActionsAdapter: ActionItemAdapter
    private lateinit var textActionAdapter: ActionItemAdapter
    private lateinit var trimmerActionAdapter: ActionItemAdapter
    private lateinit var audioActionAdapter: ActionItemAdapter
    private lateinit var voiceActionAdapter: ActionItemAdapter
    private lateinit var textColorAdapter: EditorV2TextColorAdapter
    private lateinit var textTypefaceAdapter: EditorV2TextTypefaceAdapter
    private lateinit var timelineCallback: TimelineContainerV2View.ActionCallback

}
