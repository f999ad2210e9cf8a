/*
 * Hosts the whole video creation flow (camera, gallery import, drafts, trimmer, editor, cover and
 * export) as fragments swapped in one container, with an entry point chosen by the companion
 * intent builders. onCreate applies the theme, inflates the layout and checks the license, and
 * only a valid license leads to startEditorFlow, which creates the view model and starts observing
 * export results and restorable sessions. onStart then checks editor support and permissions and
 * routes to the handler for the entry point. Fragments report back through the callback interfaces
 * this activity implements, and the activity pushes the next screen or forwards the event to the
 * fragment that handles it. Import and export progress reach the UI through two observers that
 * update viewState. onBackPressed, onStop and the export observer read that state.
 */
package com.fenriro.sdk.ve.flow

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelUuid
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.MainThread
import androidx.annotation.UiThread
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.session.CameraSessionType
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.OnDraftResultHandler
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ActionPerIntervalHandler
import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.core.domain.DraftAlertType
import com.fenriro.sdk.core.domain.MediaNavigationProcessor
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.handleOneActionPerInterval
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.isNotNullOrEmpty
import com.fenriro.sdk.core.ext.startApplicationSettings
import com.fenriro.sdk.core.ext.supportsEditorV2
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.CameraPermissionRequestConsumer
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.InfoAlertDialogFragment
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.core.ui.ext.getPermissionsAllMediaStorage
import com.fenriro.sdk.core.ui.ext.getPermissionsForCamera
import com.fenriro.sdk.core.ui.ext.makeSystemWindowsTransparent
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.removeAllFragmentsImmediate
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.core.ui.ext.setVisibleOrGoneWithAlpha
import com.fenriro.sdk.core.ui.ext.shouldShowRequestPermissionsRationale
import com.fenriro.sdk.core.ui.ext.showInfoAlertDialog
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.core.ui.ext.showTopToast
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.ve.analytics.FlowInternalAnalyticsEvent
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.containsPipVideo
import com.fenriro.sdk.ve.domain.toVideoRecordRange
import com.fenriro.sdk.ve.ext.VideoEditorLicenceUtils
import com.fenriro.sdk.ve.flow.VideoCreationViewModel.VideoImportProcess
import com.fenriro.sdk.ve.flow.databinding.ActivityVideoCreationBinding
import com.fenriro.sdk.ve.flow.session.RestoreSessionArgs
import com.fenriro.sdk.veui.data.CoverActionCallback
import com.fenriro.sdk.veui.data.NoSpaceLeftException
import com.fenriro.sdk.veui.domain.CoverProvider
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.domain.LoadingType
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ext.popFragmentByTag
import com.fenriro.sdk.veui.ui.OnExportHandler
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.autocut.AutoCutFragment
import com.fenriro.sdk.veui.ui.blur.BlurEffectEditorFragment
import com.fenriro.sdk.veui.ui.cover.ExtendedCoverImageFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.editor.v2.AdjustAudioV2Fragment
import com.fenriro.sdk.veui.ui.editor.v2.CropVideoV2Fragment
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2Fragment
import com.fenriro.sdk.veui.ui.editor.v2.VideoPreviewV2Fragment
import com.fenriro.sdk.veui.ui.interaction.EditorInteractionsDialog
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoFragment
import com.fenriro.sdk.veui.ui.sticker.EditorStickersDialog
import com.fenriro.sdk.veui.ui.text.TextOnMaskFragment
import com.fenriro.sdk.veui.ui.text.TextOnVideoFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.lang.ref.WeakReference
import java.util.LinkedList
import kotlin.LazyThreadSafetyMode.NONE
import kotlin.properties.Delegates
import kotlin.reflect.KClass
import com.fenriro.sdk.core.ui.R as CoreUiR
import com.fenriro.sdk.veui.R as VeUiR

/**
 * Container for video creation part of application.
 */
class VideoCreationActivity : AppCompatActivity(),
    VideoTrimmerFragment.ActionCallback,
    CameraFragment.OnActionCallback,
    EditorFragment.OnActionCallback,
    AutoCutFragment.OnActionCallback,
    VideoPreviewV2Fragment.OnActionCallback,
    CoverActionCallback,
    OnObjectEffectEditorActionHandler,
    OnTextEffectChangeHandler,
    OnStickerEffectChangeHandler,
    OnGalleryResultHandler,
    OnDraftResultHandler {

    /**
     * Inflated in onCreate before the license checks, so snackbars, the revoked-license overlay
     * and the loading screens can use it even when the view model is never created.
     */
    lateinit var binding: ActivityVideoCreationBinding

    // Main view model for application
    lateinit var viewModel: VideoCreationViewModel

    /**
     * Registered at construction because activity result launchers must be registered before the
     * activity is started. The result counts as accepted only when every requested permission is
     * granted. The current fragment hears the result if it implements
     * GalleryPermissionRequestConsumer. On denial, the dialog's button finishes this activity and
     * opens the app settings screen.
     */
    private val requestGalleryPermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // all() on an empty map is true, so an empty result counts as accepted. For two
            // permissions where one comes back false, accepted is false and the settings dialog is
            // shown.
            val accepted = it.values.all { value -> value }
            val fragment = getCurrentFragment() as? GalleryPermissionRequestConsumer
            fragment?.onGalleryPermissionsGranted(accepted)
            if (!accepted) {
                supportFragmentManager.showInfoAlertDialog(
                    getString(VeUiR.string.permission_gallery_description_message),
                    getString(CoreUiR.string.permission_dialog_settings),
                    block = {
                        finish()
                        startApplicationSettings()
                    }
                )
            }
        }

    /**
     * Set in startEditorFlow to whether a saved state bundle was passed in. When it is true,
     * onStart only reveals the container instead of routing the entry point again, because the
     * fragment manager has already restored the fragments.
     */
    private var isStateRestored = false

    /**
     * Request camera permissions launcher
     */
    private val requestCameraPermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // Works the same way as the gallery launcher, but notifies a
            // CameraPermissionRequestConsumer fragment and shows the camera message when any
            // permission is refused.
            val accepted = it.values.all { value -> value }
            val fragment = getCurrentFragment() as? CameraPermissionRequestConsumer
            fragment?.onCameraPermissionsGranted(accepted)
            if (!accepted) {
                supportFragmentManager.showInfoAlertDialog(
                    getString(VeUiR.string.permission_camera_description_message),
                    getString(CoreUiR.string.permission_dialog_settings),
                    block = {
                        finish()
                        startApplicationSettings()
                    }
                )
            }
        }

    /**
     * Requests the permissions required by the current entry point.
     */
    private val requestRequiredPermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { map ->
            if (map.containsValue(false)) {
                // Only the denied keys are passed on, so onRequiredPermissionsDenied checks the
                // rationale for exactly those permissions when it chooses between asking again and
                // sending the user to settings.
                onRequiredPermissionsDenied(map.filterValues { value -> !value }.keys.toTypedArray())
            } else {
                // Reached when nothing was denied, which includes an empty result map such as the
                // one returned for an empty permission array in the drafts case.
                onRequiredPermissionsGranted()
            }
        }

    /**
     * Only an explicit denial of WRITE_EXTERNAL_STORAGE stops the export and tells the current
     * OnExportHandler fragment with true. A denied POST_NOTIFICATIONS still goes on to
     * startExport.
     */
    private val requestExportPermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { map ->
            if (map[Manifest.permission.WRITE_EXTERNAL_STORAGE] == false) {
                val fragment = getCurrentFragment() as? OnExportHandler
                fragment?.onExportStopped(true)
            } else {
                startExport()
            }
        }

    /**
     * Launched only from restoreSession when restored screens need permissions that are missing.
     * Any denial discards the last session and opens the camera. Full consent runs the
     * restoreSessionAction prepared just before the launch.
     */
    private val requestPermissionsToRestoreSession =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { map ->
            if (map.containsValue(false)) {
                discardRestoreAction()
            } else {
                restoreSessionAction.invoke()
            }
        }

    /**
     * Every assignment goes through the ViewStateObserver delegate, which is built with this
     * activity. The export observer reads the value held before each result, onBackPressed ignores
     * back unless it is Normal, and onStop hands it to the view model.
     */
    private var viewState: ViewState by ViewStateObserver(ViewState.Normal, this)

    /**
     * A single instance serves every import. importGalleryResources assigns mode before it
     * observes, so mode always holds the mode of the latest import. Reading mode before any import
     * would throw, because the property is lateinit.
     */
    private val videoImportProcessObserver =
        object : Observer<Event<VideoImportProcess>> {

            lateinit var mode: OpenGalleryMode

            override fun onChanged(event: Event<VideoImportProcess>) {
                // A null from contentIfNotHandled, or any other state, falls into the else branch
                // and is only logged. InProgress updates the progress state, while Success and
                // Failure first return the state to Normal and then act on the result.
                when (val videoImportProcess = event.contentIfNotHandled) {
                    is VideoImportProcess.InProgress -> {
                        viewState = ViewState.ImportVideo(videoImportProcess.progress)
                    }
                    is VideoImportProcess.Success -> {
                        viewState = ViewState.Normal
                        handleVideoRangeList(videoImportProcess.videoRangeList, mode)
                    }
                    is VideoImportProcess.Failure -> {
                        viewState = ViewState.Normal
                        handleVideoCreationFailed(videoImportProcess, mode)
                    }
                    else -> {
                        SdkLogger.warning(TAG, "Unhandled video import state - $videoImportProcess")
                    }
                }
            }
        }

    /**
     * The result applied last, starting as Inactive. The export observer compares each new
     * Progress against it so that onExportStarted fires only on the first progress update of a
     * run.
     */
    private var exportResult: ExportResult = ExportResult.Inactive

    /**
     * Captures viewState before any branch overwrites it. The onExportStopped lambda calls the
     * fragment only if the previous state was ExportVideo, so an Error, Stopped or Inactive result
     * that arrives while no export is showing does not notify the fragment.
     */
    private val videoExportProcessObserver =
        Observer<ExportResult> { result ->
            val fragment = getCurrentFragment() as? OnExportHandler
            // View state before this result is applied
            val currentViewState = viewState
            val onExportStopped = {
                if (currentViewState is ViewState.ExportVideo) {
                    fragment?.onExportStopped(false)
                }
            }
            when (result) {

                is ExportResult.Progress -> {
                    // The percentage is stored as the view state on every progress update,
                    // including repeated ones.
                    viewState = ViewState.ExportVideo(result.percentage)
                    // Example: Progress(10) following Inactive calls onExportStarted. Progress(20)
                    // then finds exportResult already a Progress and skips it. This works only
                    // because exportResult is assigned at the end of the observer.
                    if (exportResult !is ExportResult.Progress) {
                        fragment?.onExportStarted()
                    }
                }

                is ExportResult.Success -> {
                    // The links are read from the nested "export_output" bundle only to be logged.
                    // A missing bundle or array gives null rather than an error.
                    val exportedLinks = result.additionalExportData
                        .getBundle("export_output")
                        ?.getParcelableArray("links")
                        ?.toList()
                    SdkLogger.debug(TAG, "Exported links $exportedLinks")
                    viewState = ViewState.Normal
                    // A regular export goes to the injected result handler. A preview export only
                    // shows a toast, and the flag is reset so that the next export is treated as
                    // regular again.
                    if (!isPreviewExport) {
                        exportResultHandler.doAction(this, result)
                    } else {
                        showTopToast(R.string.preview_saved)
                        isPreviewExport = false
                    }
                    // The decision to finish or go on editing applies only when an export was in
                    // progress before this result. forceFinishAfterExport in the view model
                    // decides between finishing the activity and telling the fragment that the
                    // export finished.
                    if (currentViewState is ViewState.ExportVideo) {
                        if (viewModel.forceFinishAfterExport(result)) {
                            SdkLogger.debug(TAG, "Export completed successfully -> FINISH")
                            finish()
                        } else {
                            SdkLogger.debug(TAG, "Export completed successfully -> PROCEED EDITING")
                            fragment?.onExportFinished()
                        }
                    }
                }

                is ExportResult.Error -> {
                    viewState = ViewState.Normal
                    // The snackbar text comes from the error type's message resource. The fragment
                    // is then notified through onExportStopped if an export was showing.
                    showSnackbar(
                        binding.videoCreationParentView,
                        result.type.messageResId
                    )
                    onExportStopped()
                }

                is ExportResult.Stopped -> {
                    viewState = ViewState.Normal
                    onExportStopped()
                    // Only the INTERRUPT reason offers the confirmation dialog, whose positive
                    // button calls startExport again. Other stop reasons end quietly.
                    if (result.reason == ExportStopReason.INTERRUPT) {
                        showExportInterruptedConfirmationDialog()
                    }
                }

                is ExportResult.Inactive -> {
                    viewState = ViewState.Normal
                    onExportStopped()
                }
            }
            // Stored after the when block so that the Progress check in the next call compares
            // against this result and not against the one being applied.
            exportResult = result
        }

    /**
     * Both handlers are resolved lazily through Koin the first time they are used.
     */
    private val exportResultHandler: ExportResultHandler by inject()
    private val navigationToTrimHandler: MediaNavigationProcessor by inject()

    /**
     * Read lazily from the intent and cast to a non-null type, so an intent built without
     * EXTRA_ENTRY_POINT throws on first access. The companion builders always set it.
     * onVideoEditorOpened reads it in onCreate, so a missing extra fails there first.
     */
    internal val entryPoint: EntryPoint by lazy(NONE) {
        intent.getSerializableExtra(EXTRA_ENTRY_POINT) as EntryPoint
    }

    /**
     * Returned as it is inside ExportResult handling: startExport passes it to the view model each
     * time an export starts.
     */
    private val additionalExportData: Parcelable? by lazy(NONE) {
        intent.getParcelableExtra<Parcelable>(EXTRA_ADDITIONAL_EXPORT_DATA)
    }

    private val audioTrack: TrackData? by lazy(NONE) {
        intent.getParcelableExtra("EXTRA_AUDIO_TRACK_DATA")
    }

    /**
     * Each element is cast to Uri. A missing extra gives an empty array, and with an empty array
     * the trimmer and editor entry points open nothing.
     */
    private val predefinedVideos: Array<Uri> by lazy(NONE) {
        intent.getParcelableArrayExtra(EXTRA_PREDEFINED_VIDEOS)
            ?.map { parcelable -> parcelable as Uri }
            ?.toTypedArray()
            ?: arrayOf()
    }

    /**
     * Defaults to true when either the extras bundle or the key is missing. The same value is
     * handed to the camera, trimmer, editors, cover screen and draft loading.
     */
    private val enableRecordingWithoutMask: Boolean by lazy(NONE) {
        (intent.extras
            ?.getBundle(EXTRA_BUNDLE)
            ?: Bundle())
            .getBoolean("ENABLE_RECORDING_WITHOUT_MASK", true)
    }

    /**
     * Checked in verifyProtectedFeatures and passed to the camera fragment. When it is null, the
     * PIP support check cannot fail.
     */
    private val pictureInPictureConfig: PipConfig? by lazy(NONE) {
        intent.getParcelableExtra("EXTRA_PICTURE_IN_PICTURE_CONFIG")
    }

    /**
     * onDraftsPermissionsGranted can run on every onStart. This flag keeps the predefined draft
     * from being loaded into the view model more than once per activity instance.
     */
    private var isPredefinedDraftAlreadySet = false

    private val predefinedDraft: Draft? by lazy(NONE) {
        intent.getParcelableExtra(EXTRA_PREDEFINED_DRAFT)
    }

    /**
     * Read from the extras bundle, where a missing key gives 0. Zero means the theme from the
     * manifest is kept.
     */
    var themeId: Int = 0

    /**
     * Holds fragment operations that could not run while the fragment manager state was saved.
     * onStart drains it after routing. push and pop both work at the head, so tasks run last in,
     * first out: push A then B and B runs first.
     */
    private val pendingOnStartTasks = LinkedList<() -> Unit>()

    /**
     * Delegates to the injected MediaNavigationProcessor, which gets the medias the view model
     * builds from the records. A false result means handleVideoRangeList opens no trimmer.
     */
    private fun shouldGoToTrimmer(listOfVideoRecords: List<VideoRecordRange>): Boolean {
        return navigationToTrimHandler.process(this, viewModel.getListOfMedias(listOfVideoRecords))
    }

    /**
     * Throttles the revoked-license button so repeated taps within one interval count as a single
     * finish.
     */
    private val actionHandler: ActionPerIntervalHandler by lazy(LazyThreadSafetyMode.NONE) {
        ActionPerIntervalHandler()
    }

    /**
     * When true, a successful export shows a toast instead of going to the result handler, and
     * startExport skips the background hand-off.
     */
    private var isPreviewExport: Boolean = false

    /**
     * The arguments are ignored, so every pending transition requested through this method uses
     * the slide_down and slide_up animations.
     */
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(VeUiR.anim.slide_down, VeUiR.anim.slide_up)
    }

    override fun attachBaseContext(newBase: Context?) {
        // With the flag true, which is the default, the font scale is forced to 1.0 through an
        // override configuration. The override is applied before super.attachBaseContext so that
        // the activity's resources are created with it.
        if (shouldKeepSystemFontsScale()) {
            SdkLogger.debug(TAG, "Keep system fonts scale")
            val config = Configuration(newBase?.resources?.configuration)
            config.fontScale = 1.0f
            applyOverrideConfiguration(config)
        }
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        SdkLogger.debug(TAG, "onCreate")

        // The theme is applied before super.onCreate so that the layout inflated below already
        // uses it.
        themeId = extractExtrasBundle().getInt(EXTRA_THEME)
        if (themeId != 0) {
            setTheme(themeId)
        }

        super.onCreate(savedInstanceState)
        binding = ActivityVideoCreationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Only an explicit false ends the activity. A null answer lets startup continue.
        if (VideoEditorLicenceUtils.getSupportsVeSdk() == false) {
            SdkLogger.error(TAG, "!!! THE LICENSE DOES NOT SUPPORT VIDEO EDITOR SDK !!!")
            finish()
            return
        }

        // The open event is reported before the license validity check, so it is sent even when
        // the revoked state is shown afterwards.
        onVideoEditorOpened()

        // The check runs in lifecycleScope and may finish after onStart. Until startEditorFlow has
        // run, viewModel is unset, and onStart, onStop and onDestroy check for that.
        lifecycleScope.launch {
            if (!FenriroLicenseManager.isLicenseValid()) {
                showRevokedLicenseState()
            } else {
                startEditorFlow(savedInstanceState)
            }
        }
    }

    /**
     * Reveals the overlay included in the layout. Its button simply finishes the activity. No view
     * model is created in this state.
     */
    private fun showRevokedLicenseState() {
        binding.revokedLicenseParentView.root.isVisible = true
        binding.revokedLicenseParentView.revokedLicenseButton.handleOneActionPerInterval(actionHandler) {
            finish()
        }
    }

    /**
     * The order matters here. The Koin view model must exist before verifyProtectedFeatures reads
     * supportsPip and before requiredPermissions reads hasDrafts for the drafts entry point.
     * Restored fragments are removed when permissions are missing so that no screen that needs
     * them is shown.
     */
    private fun startEditorFlow(savedInstanceState: Bundle?) {
        viewModel = getViewModel()
        viewModel.onCreate(extractExtrasBundle())

        makeSystemWindowsTransparent()

        // Finishes the activity when PIP is requested on a device the view model reports as not
        // supporting it.
        verifyProtectedFeatures(::finish)

        if (!permissionsGranted(requiredPermissions)) {
            supportFragmentManager.removeAllFragmentsImmediate()
        }
        // Refreshed before observeData attaches the export observer.
        viewModel.refreshExportFlow()

        observeData()

        // Recorded last. onStart uses it to avoid routing again over fragments restored by the
        // system.
        isStateRestored = savedInstanceState != null
    }

    override fun onStop() {
        SdkLogger.debug(TAG, "onStop")
        if (this::viewModel.isInitialized) {
            // The current view state is passed on so that the view model can react to stopping in
            // the middle of an import or export.
            viewModel.onStop(viewState)
        }
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        SdkLogger.debug(TAG, "onDestroy")
        if (this::viewModel.isInitialized) {
            viewModel.resetEffectRepository()
        }
    }

    /**
     * End work of the activity and return the result of the success [ExportResult] to the caller.
     */
    fun closeWithResult(result: ExportResult.Success) {
        // The camera fragment is popped by tag before the result is set. The Success object is
        // returned under EXTRA_EXPORTED_SUCCESS with RESULT_OK.
        SdkLogger.debug(TAG, "Close Video Editor with result")
        getCameraFragment()?.let {
            supportFragmentManager.popFragmentByTag("CameraFragment")
        }
        Intent().apply {
            putExtra("EXTRA_EXPORTED_SUCCESS", result)
        }.also {
            setResult(Activity.RESULT_OK, it)
            finish()
        }
    }

    /**
     * All three conditions must hold: a PIP entry point, a config whose video is not null or
     * empty, and no PIP support reported by the view model. When they do, a snackbar is shown and
     * onFailure runs.
     */
    private fun verifyProtectedFeatures(onFailure: () -> Unit) {
        if (entryPoint == EntryPoint.PIP
            && pictureInPictureConfig?.video?.isNotNullOrEmpty() == true
            && !viewModel.supportsPip
        ) {
            showSnackbar(binding.videoCreationParentView, R.string.pip_not_supported)
            onFailure()
        }
    }

    override fun onStart() {
        super.onStart()
        // The view model is created only after the license check
        if (!this::viewModel.isInitialized) {
            return
        }
        // An unsupported device gets a dialog that only closes the activity. Pending tasks still
        // run afterwards.
        if (!viewModel.supportsEditor()) {
            showSdkNotSupportedDialog()
        } else if (permissionsGranted(requiredPermissions)) {
            if (isStateRestored) {
                // After recreation the restored fragments are already in place, so only the
                // progress bar is hidden and the container is shown.
                showFragmentContainer()
            } else {
                onRequiredPermissionsGranted()
            }
        } else {
            // When the system suggests a rationale, the explanation dialog comes first. Its button
            // asks again and back finishes the activity. Otherwise the request is launched
            // directly.
            if (shouldShowRequestPermissionsRationale(requiredPermissions)) {
                supportFragmentManager.showInfoAlertDialog(
                    getAlertMessageOnDeniedPermissions(),
                    getString(CoreUiR.string.permission_dialog_allow),
                    block = { requestRequiredPermissions() },
                    doOnBack = { finish() }
                )
            } else {
                requestRequiredPermissions()
            }
        }
        // Runs after routing, when the fragment manager can commit again, so pops deferred by
        // onTrimmerReady are applied here.
        while (pendingOnStartTasks.isNotEmpty()) {
            pendingOnStartTasks.pop().invoke()
        }
    }

    /**
     * Computed on every read. The drafts entry point needs storage permissions only when the view
     * model has drafts, so it depends on viewModel having been created. An empty array results in
     * the granted path.
     */
    private val requiredPermissions: Array<String>
        get() = when (entryPoint) {
            EntryPoint.PIP, EntryPoint.CAMERA -> getPermissionsForCamera()
            else -> {
                val needGalleryPermission = if (entryPoint == EntryPoint.DRAFTS) {
                    if (viewModel.hasDrafts) {
                        getPermissionsAllMediaStorage()
                    } else {
                        arrayOf()
                    }
                } else {
                    getPermissionsAllMediaStorage()
                }
                // Use gallery or drafts permissions
                needGalleryPermission
            }
        }

    private fun onCameraPermissionsGranted() {
        // Acts only when no fragment is showing, as on a fresh start. The session is restored
        // asynchronously: the view model posts to lastSessionData, and restoreSession handles it.
        if (getCameraFragment() == null
            && getEditorFragment() == null
            && getTrimmerFragment() == null
            && getCurrentFragment() == null
        ) {
            viewModel.restoreSession(enableRecordingWithoutMask)
            // Removes any leftover InfoAlertDialogFragment, for example a permission dialog shown
            // earlier, once the permissions are granted.
            supportFragmentManager.fragments.forEach { fragment ->
                if (fragment is InfoAlertDialogFragment) {
                    supportFragmentManager.beginTransaction().remove(fragment).commit()
                }
            }
        }
    }

    private fun onTrimmerPermissionsGranted() {
        // Does nothing without predefined videos, so the container stays hidden.
        if (predefinedVideos.isNotEmpty()) {
            openTrimmerWithPredefinedVideos()
        }
    }

    private fun onEditorPermissionsGranted() {
        if (predefinedVideos.isNotEmpty()) {
            openEditorWithPredefinedVideos()
        }
    }

    private fun onGalleryPermissionsGranted() {
        // The container is shown right after the gallery request, whether the gallery answers
        // through UI or with direct content.
        openGallery()
        showFragmentContainer()
    }

    private fun openGallery() {
        // Preparation runs only when no gallery fragment is present, so returning to an existing
        // gallery keeps its state.
        if (getGalleryFragment() == null) {
            viewModel.prepareBeforeOpeningOfGallery()
        }
        // A RequestUi result goes through the view model with a callback, while a Content result
        // is handled right away. In both cases a null list becomes empty, and NORMAL mode then
        // treats it as a back press.
        val openGalleryResult = viewModel.requestMediaContent(this, extractExtrasBundle().supportsEditorV2())
        when (openGalleryResult) {
            is ContentFeatureProvider.Result.RequestUi -> {
                viewModel.handleMediaData(WeakReference(this), openGalleryResult.intent) { uris ->
                    handleGalleryResult(OpenGalleryMode.NORMAL, uris ?: emptyList())
                }
            }
            is ContentFeatureProvider.Result.Content -> {
                handleGalleryResult(OpenGalleryMode.NORMAL, openGalleryResult.content ?: emptyList())
            }
            else -> {
                SdkLogger.warning(TAG, "Cannot open gallery - FeatureProvider result is NULL")
            }
        }
    }

    private fun onDraftsPermissionsGranted() {
        // The thumbnail cache is cleared on every drafts routing, before any draft is loaded.
        viewModel.clearThumbCollectorsCache()
        SdkLogger.debug(TAG, "onDraftsPermissionsGranted = $predefinedDraft")
        val draft = predefinedDraft
        // A predefined draft is loaded straight into the view model, once only. Without one, the
        // drafts content provider supplies the screen, and only a RequestUi result reveals the
        // container.
        if (draft != null) {
            if (!isPredefinedDraftAlreadySet) {
                viewModel.setCurrentDraft(draft, enableRecordingWithoutMask)
                isPredefinedDraftAlreadySet = true
            }
        } else {
            val draftsContentProvider = viewModel.draftsContentProvider
            val draftsResult = draftsContentProvider.requestContent(applicationContext, bundleOf())
            when (draftsResult) {
                is ContentFeatureProvider.Result.RequestUi -> {
                    draftsContentProvider.handleResult(WeakReference(this), draftsResult.intent) { }
                    showFragmentContainer()
                }
                is ContentFeatureProvider.Result.Content<*> -> {
                    // No case for direct content now
                }
                else -> {
                    SdkLogger.warning(TAG, "Unhandled state with drafts. Result - $draftsResult")
                }
            }
        }
    }

    private fun onRequiredPermissionsGranted() {
        // The branches cover every entry point and dispatch to its permission-granted handler.
        when (entryPoint) {
            EntryPoint.PIP, EntryPoint.CAMERA -> onCameraPermissionsGranted()
            EntryPoint.DRAFTS -> onDraftsPermissionsGranted()
            EntryPoint.TRIMMER -> onTrimmerPermissionsGranted()
            EntryPoint.GALLERY -> onGalleryPermissionsGranted()
            EntryPoint.EDITOR -> onEditorPermissionsGranted()
        }
    }

    private fun openCamera(sessionType: CameraSessionType = CameraSessionType.NEW_SESSION) {
        // The audio track from the intent becomes the active track before the camera fragment is
        // created with it.
        viewModel.setActiveAudioTrack(audioTrack)

        val fragment = CameraFragment.newInstance(
            audioTrack,
            pictureInPictureConfig,
            sessionType,
            bundleOf(
                "ENABLE_RECORDING_WITHOUT_MASK" to enableRecordingWithoutMask,
                "EXTRA_USE_EDITOR_V2" to extractExtrasBundle().supportsEditorV2()
            )
        )
        // Pending transactions are executed at once so that the camera fragment can be found by
        // tag as soon as this method returns.
        supportFragmentManager.replaceFragment(fragment, "CameraFragment", R.id.videoCreationFragmentContainer, true)
        supportFragmentManager.executePendingTransactions()
    }

    private fun openTrimmerWithPredefinedVideos() {
        // Skipped when a trimmer is already shown. Records that come back empty leave the
        // container hidden.
        if (getTrimmerFragment() == null) {
            viewModel.preparePredefinedRecords(predefinedVideos, entryPoint)
                .takeIf { it.isNotEmpty() }?.let {
                    showVideoTrimmer(VideoRangeList(it), audioTrack)
                    showFragmentContainer()
                }
        }
    }

    private fun openEditorWithPredefinedVideos() {
        // Guards against both editor versions, so recreation or a repeated onStart does not stack
        // a second editor.
        if (getEditorFragment() == null && getVideoEditorV2Fragment() == null) {
            val predefinedRecords: List<VideoRecordRange> = viewModel.preparePredefinedRecords(predefinedVideos, entryPoint)
            if (predefinedRecords.isNotEmpty()) {
                viewModel.let {
                    // The session and aspect ratio are saved in the view model before the editor
                    // is created from the same records.
                    it.saveEditorSession(predefinedRecords)
                    it.saveAspectRatio(predefinedRecords)
                }
                val videoRangeList = VideoRangeList(predefinedRecords)
                val args = EditorArgs(
                    videoRanges = videoRangeList,
                    pipApplied = videoRangeList.containsPipVideo(),
                    enableRecordingWithoutMask = enableRecordingWithoutMask
                )
                showVideoEditor(args)
                showFragmentContainer()
            }
        }
    }

    private fun showVideoEditor(args: EditorArgs) {
        // The V2 editor receives only the records and the mask flag, so the pipApplied value
        // computed by callers is used only by the V1 EditorFragment.
        if (extractExtrasBundle().supportsEditorV2()) {
            showNewVideoEditor(args.videoRanges.data, args.enableRecordingWithoutMask)
        } else {
            showEditor(args)
        }
    }

    private fun showVideoTrimmer(videoRanges: VideoRangeList, trackData: TrackData?, aspectSettings: AspectSettings? = null) {
        // In V2 mode the trimmer is replaced by the V2 editor, and trackData and aspectSettings
        // are not used.
        if (extractExtrasBundle().supportsEditorV2()) {
            // The V2 path opens with the recording without a mask setting taken from the intent.
            showNewVideoEditor(videoRanges.data, enableRecordingWithoutMask)
        } else {
            showTrimmer(videoRanges, trackData, aspectSettings)
        }
    }

    @MainThread
    private fun showNewVideoEditor(videoRecords: List<VideoRecordRange>, enableRecordingWithoutMask: Boolean) {
        // The tag check keeps a second V2 editor from being added, and the view model starts a new
        // V2 session only when the fragment is actually created.
        if (supportFragmentManager.findFragmentByTag("VEV2EditorFragment") == null) {
            val editorArgsV2 = viewModel.startEditorSessionV2(videoRecords, enableRecordingWithoutMask)
            supportFragmentManager.replaceFragment(
                VideoEditorV2Fragment.newInstance(editorArgsV2),
                "VEV2EditorFragment",
                R.id.videoCreationFragmentContainer,
                true,
                true
            )
        }
    }

    /**
     * Hides the progress bar and shows the fragment container.
     */
    fun showFragmentContainer() {
        // Hides the progress bar as well, so every path that reveals the container also clears the
        // loading indicator.
        showProgressBar(false)
        binding.videoCreationFragmentContainer.visibility = View.VISIBLE
    }

    @UiThread
    private fun showProgressBar(show: Boolean) {
        SdkLogger.debug(TAG, "showProgressBar = $show")
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        binding.progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun onRequiredPermissionsDenied(permissions: Array<String>) {
        // The camera fragment is removed first, so no camera screen stays behind the denial
        // dialog.
        getCameraFragment()?.let {
            supportFragmentManager.popFragmentByTag("CameraFragment")
        }
        // If any denied permission no longer offers a rationale (the user chose not to be asked
        // again), the dialog sends the user to settings instead of asking again. For example, with
        // two denied permissions where only one still offers a rationale, the settings dialog is
        // shown.
        if (permissions.all { shouldShowRequestPermissionRationale(it) }) {
            supportFragmentManager.showInfoAlertDialog(
                getAlertMessageOnDeniedPermissions(),
                getString(CoreUiR.string.permission_dialog_allow),
                block = { requestRequiredPermissions() },
                doOnBack = { finish() }
            )
        } else {
            supportFragmentManager.showInfoAlertDialog(
                getAlertMessageOnDeniedPermissions(),
                getString(CoreUiR.string.permission_dialog_settings),
                block = { startApplicationSettings() },
                doOnBack = { finish() }
            )
        }
    }

    /**
     * Picks the explanation text shown in both denial dialogs from the entry point.
     */
    private fun getAlertMessageOnDeniedPermissions(): String = when (entryPoint) {
        EntryPoint.PIP, EntryPoint.CAMERA -> getString(VeUiR.string.permission_camera_description_message)
        EntryPoint.DRAFTS -> getString(VeUiR.string.permission_drafts_description_message)
        EntryPoint.TRIMMER -> getString(VeUiR.string.permission_trimmer_description_message)
        EntryPoint.GALLERY -> getString(VeUiR.string.permission_gallery_description_message)
        EntryPoint.EDITOR -> getString(VeUiR.string.permission_editor_description_message)
    }

    override fun onBackPressed() {
        // Back is swallowed completely while an import or export state is active. After a normal
        // pop, an empty back stack finishes the activity.
        if (viewState is ViewState.Normal) {
            super.onBackPressed()
            if (supportFragmentManager.backStackEntryCount == 0) {
                finish()
            }
        }
    }

    private fun requestGalleryPermissions() {
        requestGalleryPermissions.launch(getPermissionsAllMediaStorage())
    }

    private fun requestCameraPermissions() {
        requestCameraPermissions.launch(getPermissionsForCamera())
    }

    private fun requestRequiredPermissions() {
        // Reads requiredPermissions at launch time, so the drafts case reflects the current
        // hasDrafts value.
        requestRequiredPermissions.launch(requiredPermissions)
    }

    override fun handleGalleryResult(mode: OpenGalleryMode, uris: List<Uri>) {

        when (mode) {
            // An empty selection in NORMAL mode acts as a back press, which can finish the
            // activity when nothing else is stacked.
            OpenGalleryMode.NORMAL -> {
                if (uris.isNotEmpty()) {
                    importGalleryResources(uris, mode)
                } else {
                    onBackPressed()
                }
            }
            OpenGalleryMode.ADD_TO_TRIMMER -> {
                if (uris.isNotEmpty()) {
                    // A first element equal to Uri.EMPTY opens the camera in gallery-session mode
                    // instead of importing. Its recordings come back through
                    // onCameraAddNewSources.
                    if (uris[0] == Uri.EMPTY) {
                        openCamera(CameraSessionType.GALLERY_SESSION)
                    } else {
                        importGalleryResources(uris, mode)
                    }
                } else if (getCurrentFragment() !is VideoTrimmerFragment) {
                    getCurrentFragment()?.tag?.let { tag ->
                        supportFragmentManager.popFragmentByTag(tag)
                    }
                }
            }
            OpenGalleryMode.ADD_TO_VIDEO_EDITING -> {
                if (uris.isNotEmpty()) {
                    if (uris[0] == Uri.EMPTY) {
                        openCamera(CameraSessionType.GALLERY_SESSION)
                    } else {
                        importGalleryResources(uris, mode)
                    }
                } else if (getCurrentFragment() !is VideoEditorV2Fragment) {
                    getCurrentFragment()?.tag?.let { tag ->
                        supportFragmentManager.popFragmentByTag(tag)
                    }
                }
            }

            OpenGalleryMode.AUTOCUT -> {
                if (uris.isNotEmpty()) {
                    importGalleryResources(uris, mode)
                } else {
                    onBackPressed()
                }
            }
            // The fragment on top is popped unless it is the camera. Only the first picked uri is
            // handed to the camera as the green screen resource.
            OpenGalleryMode.GREEN_SCREEN -> {
                if (getCurrentFragment() !is CameraFragment) {
                    getCurrentFragment()?.tag?.let { tag ->
                        supportFragmentManager.popFragmentByTag(tag)
                    }
                }
                if (uris.isNotEmpty()) {
                    getCameraFragment()?.addGreenScreenMediaResource(uris.first())
                }
            }
            else ->
                Unit // Do nothing
        }
    }

    override fun handleCurrentDraftChanged(selectedDraft: Draft) {
        // The progress bar covers the gap while the whole back stack is cleared and the chosen
        // draft is loaded. The editor is expected to follow from the view model.
        showProgressBar(true)
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        viewModel.setCurrentDraft(selectedDraft, enableRecordingWithoutMask)
    }

    private fun observeData() {
        // Both observers are tied to this activity's lifecycle. Session events are unwrapped once
        // through contentIfNotHandled before restoreSession runs.
        viewModel.exportResultData.observe(this, videoExportProcessObserver)
        viewModel.lastSessionData.observe(this, Observer { event ->
            event?.contentIfNotHandled?.let(::restoreSession)
        })
    }

    /**
     * Starts as a no-op and is replaced in restoreSession. It is also the callback of the
     * restore-permission launcher.
     */
    private var restoreSessionAction: () -> Unit = {}

    @UiThread
    private fun restoreSession(session: RestoreSessionArgs) {
        val restoreSession = session.session
        SdkLogger.debug(TAG, "Restore session: force = ${session.forceRestore}, entry = $entryPoint, stack = $restoreSession")
        // An empty saved stack clears the current session with the intent's audio track and opens
        // a fresh camera.
        if (restoreSession.empty()) {
            viewModel.clearCurrentSession(audioTrack)
            openCamera()
            return
        }

        // Permissions needed by the restored screens that are not granted yet
        val permissions = restoreSession.map { fragment ->
            if (fragment is CameraFragment) {
                getPermissionsForCamera().toList()
            } else {
                getPermissionsAllMediaStorage().toList()
            }
        }
            .flatten()
            .toSet()
            .filter { permission -> ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED }

        // The action first replaces itself with ::openCamera, so a second invocation opens the
        // camera instead of restoring again. Restoration then runs through the view model and
        // SessionRestorer before the container is shown.
        restoreSessionAction = {
                restoreSessionAction = ::openCamera

                viewModel.restoreSession(restoreSession, enableRecordingWithoutMask)
                SessionRestorer(session, this, restoreSession).invoke()
                showFragmentContainer()
        }

        // With missing permissions, the positive choice launches the permission request, whose
        // callback then runs restoreSessionAction. With none missing, the positive choice restores
        // directly.
        val permissionsAction = {
            requestPermissionsToRestoreSession.launch(permissions.toTypedArray())
        }.takeIf { permissions.isNotEmpty() } ?: restoreSessionAction

        // A forced restore skips both the dialog and the permission request, even when permissions
        // are missing.
        if (session.forceRestore) {
            restoreSessionAction.invoke()
        } else {
            SdkLogger.debug(TAG, "Show restore session dialog")
            // Positive restores, negative discards the session and opens the camera, and back
            // discards the session without opening the camera.
            showConfirmationDialogInternal(
                DraftAlertType.RESTORE,
                positiveBlock = permissionsAction,
                negativeBlock = { discardRestoreAction() },
                doOnBack = { viewModel.discardLastSessionAndCreateNew() }
            )
        }
    }

    private fun showConfirmationDialogInternal(
        alertType: AlertType,
        canceledOnTouchOutside: Boolean = false,
        positiveBlock: () -> Unit = {},
        negativeBlock: () -> Unit = {},
        doOnBack: () -> Unit = {}
    ) {
        // The provider gets only a weak reference to this activity together with the fragment
        // manager.
        viewModel.confirmationDialogProvider.show(
            WeakReference(this),
            supportFragmentManager,
            alertType,
            canceledOnTouchOutside,
            positiveBlock,
            negativeBlock,
            doOnBack
        )
    }

    private fun discardRestoreAction() {
        // Discards the session before opening the camera, so the camera starts with a new session.
        viewModel.discardLastSessionAndCreateNew()
        openCamera()
    }

    override fun onGalleryPermissionsRequest() {
        // Called by fragments. A rationale dialog is shown first when the system recommends one.
        // The result arrives in requestGalleryPermissions.
        if (shouldShowRequestPermissionsRationale(getPermissionsAllMediaStorage())) {
            supportFragmentManager.showInfoAlertDialog(
                getString(VeUiR.string.permission_gallery_description_message),
                getString(CoreUiR.string.permission_dialog_allow),
                block = { requestGalleryPermissions() }
            )
        } else {
            requestGalleryPermissions()
        }
    }

    override fun onCameraPermissionsRequest() {
        // Same flow as the gallery request, with the camera permissions and the camera message.
        if (shouldShowRequestPermissionsRationale(getPermissionsForCamera())) {
            supportFragmentManager.showInfoAlertDialog(
                getString(VeUiR.string.permission_camera_description_message),
                getString(CoreUiR.string.permission_dialog_allow),
                block = { requestCameraPermissions() }
            )
        } else {
            requestCameraPermissions()
        }
    }

    override fun onEditorBack() {
        onBackPressed()
    }

    override fun onEditorWithAutoCutAppliedBack() {
        // When AutoCut is directly below the editor it is popped by its tag. Otherwise only the
        // top back stack entry is popped.
        if (getPreviousFragment() is AutoCutFragment) {
            supportFragmentManager.popFragmentByTag("AutoCut")
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    override fun onEditorOpenPreview() {
        // The V2 preview, crop and audio screens are pushed into the same container and are
        // reached from the V2 editor callbacks.
        supportFragmentManager.replaceFragment(
            VideoPreviewV2Fragment.newInstance(),
            "VEV2PreviewFragment",
            R.id.videoCreationFragmentContainer,
            true
        )
    }

    override fun onOpenCropVideo(mediaUuid: ParcelUuid, aspectSettings: AspectSettings?) {
        supportFragmentManager.replaceFragment(
            CropVideoV2Fragment.newInstance(mediaUuid, aspectSettings),
            "VEV2CropVideo",
            R.id.videoCreationFragmentContainer,
            true
        )
    }

    override fun onOpenAdjustTrack(audioUuid: ParcelUuid, edit: Boolean) {
        supportFragmentManager.replaceFragment(
            AdjustAudioV2Fragment.newInstance(audioUuid, edit),
            "VEV2AdjustAudio",
            R.id.videoCreationFragmentContainer,
            true
        )
    }

    override fun onEditorNext(skipExport: Boolean, savedDraft: Draft?) {
        // Skipping export discards the session and calls the result handler without a result.
        // Otherwise the cover provider decides whether the cover screen comes before export. A
        // saved draft is exported in either case.
        if (skipExport) {
            viewModel.discardLastSessionAndCreateNew()
            exportResultHandler.doAction(this)
        } else {
            when (viewModel.coverProvider) {
                CoverProvider.EXTENDED -> showExtendedCoverImage()
                CoverProvider.NONE -> prepareExport()
                else -> Unit
            }
        }
        if (savedDraft != null) {
            viewModel.exportDraft(this, savedDraft)
        }
    }

    override fun onEditorHandleMusic(videoRanges: VideoRangeList) {
        // The music editor opens in the shared container with a weak reference to this activity.
        viewModel.musicEditorLauncher.launchMusicEditor(
            R.id.videoCreationFragmentContainer,
            WeakReference(this),
            videoRanges,
        )
    }

    override fun onEditorOpenInteractions() {
        // Interactions open as a dialog, while an interaction on the video opens as an added
        // fragment through showInteractionOnVideo.
        EditorInteractionsDialog.newInstance().show(supportFragmentManager, "EditorInteractionsDialog")
    }

    override fun onEditorOpenInteractionOnVideo(effect: ObjectEffect.InteractionEffect) {
        showInteractionOnVideo(effect)
    }

    override fun onEditorAddInteractionOnVideo() {
        showInteractionOnVideo()
    }

    override fun onEditorOpenBlur(videoRanges: VideoRangeList, effect: ObjectEffect.BlurEffect?) {
        // Only the effect uuid is passed. A null effect opens the blur editor without an existing
        // effect.
        supportFragmentManager.replaceFragment(
            BlurEffectEditorFragment.newInstance(videoRanges, effect?.uuid),
            "BlurEditorFragment",
            R.id.videoCreationFragmentContainer,
            true
        )
    }

    override fun onEditorOpenTrimmer(videoRanges: VideoRangeList, trackData: TrackData?, aspectSettings: AspectSettings?) {
        // Follows the same V1/V2 switch as every other trimmer request.
        showVideoTrimmer(videoRanges, trackData, aspectSettings)
    }

    override fun onEditorOpenAutoCut(videoRanges: VideoRangeList) {
        // true marks AutoCut opened from the editor, while handleVideoRangeList passes false for
        // the gallery path.
        supportFragmentManager.replaceFragment(
            AutoCutFragment.newInstance(videoRanges, true),
            "AutoCut",
            R.id.videoCreationFragmentContainer,
            true
        )
    }

    override fun onCoverNext(coverUri: Uri) {
        // The cover uri is stored on the pending export params only if they exist. prepareExport
        // runs either way.
        viewModel.exportParamsHolder.exportTaskParams?.setCoverUri(coverUri)
        prepareExport()
    }

    override fun onCoverCancel() {
        onBackPressed()
    }

    override fun onPreviewNext() {
        // The same cover decision as onEditorNext, made from the V2 preview screen.
        when (viewModel.coverProvider) {
            CoverProvider.EXTENDED -> showExtendedCoverImage()
            CoverProvider.NONE -> prepareExport()
            else -> Unit
        }
    }

    override fun onCameraOpenEditor(videos: List<VideoDetails>, trackData: TrackData?) {
        val listOfVideoRecords = videos.map { it.toVideoRecordRange() }
        // The session and the camera's music track are saved before the editor is built from the
        // same records.
        viewModel.saveEditorSession(listOfVideoRecords)
        viewModel.addCameraTrackToMusicEffects(videos, trackData)

        val videoRangeList = VideoRangeList(listOfVideoRecords)
        val args = EditorArgs(
            videoRanges = videoRangeList,
            pipApplied = videoRangeList.containsPipVideo(),
            enableRecordingWithoutMask = enableRecordingWithoutMask
        )
        showVideoEditor(args)
    }

    override fun onCameraOpenTextOnMask() {
        showTextOnMask()
    }

    override fun onCameraOpenTrimmer(videos: List<VideoDetails>, trackData: TrackData?) {
        // Records that are already VideoRecordRange are kept as they are, so existing trim ranges
        // survive.
        val listOfVideoRecords = videos.map { if (it is VideoRecordRange) it else it.toVideoRecordRange() }
        showVideoTrimmer(VideoRangeList(listOfVideoRecords), trackData)
    }

    override fun onTrimmerReady() {
        // A screen other than the trimmer or the V2 editor left on top is popped once the trimmer
        // is ready. If the state is already saved, the pop waits for the next onStart.
        if (getCurrentFragment() !is VideoTrimmerFragment && getCurrentFragment() !is VideoEditorV2Fragment) {
            val fragmentTag = getCurrentFragment()?.tag
            if (fragmentTag != null) {
                if (!supportFragmentManager.isStateSaved) {
                    supportFragmentManager.popFragmentByTag(fragmentTag)
                } else {
                    pendingOnStartTasks.push { supportFragmentManager.popFragmentByTag(fragmentTag) }
                }
            }
        }
    }

    override fun onTrimmerBack() {
        onBackPressed()
    }

    override fun onTrimmerOpenEditor(videoRanges: List<VideoRecordRange>, trackData: TrackData?) {
        // The trimmed camera track is added to the music effects before the editor opens.
        viewModel.addTrimmedCameraTrackToMusicEffects(videoRanges, trackData)
        val videoRangeList = VideoRangeList(videoRanges)
        val args = EditorArgs(
            videoRanges = videoRangeList,
            pipApplied = videoRangeList.containsPipVideo(),
            enableRecordingWithoutMask = enableRecordingWithoutMask
        )
        showVideoEditor(args)
    }

    override fun onAutoCutOpenEditor(videoRanges: List<VideoRecordRange>) {
        // Builds the same editor arguments as the other editor paths, computing pipApplied from
        // the records.
        val videoRangeList = VideoRangeList(videoRanges)
        val args = EditorArgs(
            videoRanges = videoRangeList,
            pipApplied = videoRangeList.containsPipVideo(),
            enableRecordingWithoutMask = enableRecordingWithoutMask
        )
        showVideoEditor(args)
    }

    override fun onCameraOverlayReady() {
        // The container becomes visible only once the camera overlay reports ready, and the
        // progress bar is hidden then.
        showFragmentContainer()
    }

    override fun onCameraOpening(opening: Boolean) {
        showProgressBar(opening)
    }

    override fun onCameraAddNewSources(videos: List<VideoDetails>) {
        // New recordings go to the V2 editor or to the trimmer, depending on the flag. The camera
        // screen on top is then popped immediately.
        val listOfVideoRecords = videos.map { it.toVideoRecordRange() }
        if (extractExtrasBundle().supportsEditorV2()) {
            getVideoEditorV2Fragment()?.addFromGallery(listOfVideoRecords)
        } else {
            getTrimmerFragment()?.addFromGallery(listOfVideoRecords)
        }
        supportFragmentManager.popBackStackImmediate()
    }

    override fun cameraKeepScreenOn(keep: Boolean) {
        // The keep-screen-on flag follows the camera's request and is cleared when the camera
        // asks.
        if (keep) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun handleVideoRangeList(videoRangeList: VideoRangeList, mode: OpenGalleryMode) {
        // An empty import result opens nothing in any mode.
        if (videoRangeList.data.isEmpty()) {
            return
        }
        when (mode) {
            OpenGalleryMode.NORMAL -> {
                // In NORMAL mode the trimmer opens only when the navigation processor agrees.
                // Otherwise the current screen stays as it is.
                if (shouldGoToTrimmer(videoRangeList.data)) {
                    showVideoTrimmer(videoRangeList, viewModel.recentMusicTrack)
                }
            }
            OpenGalleryMode.ADD_TO_TRIMMER -> {
                getTrimmerFragment()?.addFromGallery(videoRangeList.data)
            }
            OpenGalleryMode.ADD_TO_VIDEO_EDITING -> {
                getVideoEditorV2Fragment()?.addFromGallery(videoRangeList.data)
            }
            OpenGalleryMode.AUTOCUT -> {
                // After a gallery import, AutoCut opens with false, unlike the editor path.
                supportFragmentManager.replaceFragment(
                    AutoCutFragment.newInstance(videoRangeList, false),
                    "AutoCut",
                    R.id.videoCreationFragmentContainer,
                    true
                )
            }
            else ->
                Unit // Do nothing
        }
    }

    private fun importGalleryResources(uris: List<Uri>, mode: OpenGalleryMode) {
        // The import starts before the observer is attached. Observing again with the same
        // observer and owner is ignored by LiveData, so repeated imports only update mode.
        viewModel.processSelectedResources(uris)
        viewModel.videoImportProcess.observe(this, videoImportProcessObserver.apply { this.mode = mode })
    }

    private fun handleVideoCreationFailed(failure: VideoImportProcess.Failure, mode: OpenGalleryMode) {
        // A failure with a cause shows a snackbar, with its own message for NoSpaceLeftException.
        // A failure without a cause offers the retry dialog unless it was cancelled, and a
        // cancelled failure shows nothing.
        if (failure.cause != null) {
            val messageId = if (failure.cause is NoSpaceLeftException) {
                // Special case for NoSpaceLeft error
                CoreUiR.string.err_no_space_left
            } else {
                R.string.err_video_creation
            }
            showSnackbar(binding.videoCreationParentView, messageId)
        } else if (!failure.isCancelled) {
            showImportFailedConfirmationDialog(mode)
        }

        // Partial results are cleared afterwards: the view model's movies in NORMAL mode, and the
        // trimmer's last slideshows when adding to the trimmer.
        when (mode) {
            OpenGalleryMode.NORMAL -> viewModel.clearMovies()
            OpenGalleryMode.ADD_TO_TRIMMER -> getTrimmerFragment()?.clearLastCreatedSlideshows()
            else -> Unit
        }
    }

    private fun showTrimmer(videoRanges: VideoRangeList, trackData: TrackData?, aspectSettings: AspectSettings? = null) {
        // The trimmer gets the mask flag from the intent, not from the caller.
        supportFragmentManager.replaceFragment(
            VideoTrimmerFragment.newInstance(videoRanges, trackData, false, aspectSettings, enableRecordingWithoutMask),
            "VideoTrimmerFragment",
            R.id.videoCreationFragmentContainer,
            true,
            true
        )
    }

    fun showEditor(args: EditorArgs) {
        val fragment = EditorFragment.newInstance(args)
        // In drafts mode the whole back stack is cleared, and the drafts screen is requested again
        // before the editor replaces the container.
        if (viewModel.isDraftsMode) {
            supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            addDraftsToBackStackIfNeeded()
        }
        supportFragmentManager.replaceFragment(fragment, "EditorFragment", R.id.videoCreationFragmentContainer, true)
    }

    private fun showExtendedCoverImage() {
        // The cover screen replaces the editor in the container and gets the mask flag.
        val coverImageFragment = ExtendedCoverImageFragment.newInstance(enableRecordingWithoutMask)
        supportFragmentManager.replaceFragment(coverImageFragment, "CoverFragment", R.id.videoCreationFragmentContainer, true)
    }

    private fun showInteractionOnVideo(effect: ObjectEffect.InteractionEffect? = null) {
        // Added on top rather than replacing, so the editor stays underneath. The same applies to
        // the text screens.
        supportFragmentManager.addFragment(
            InteractionOnVideoFragment.newInstance(effect?.uuid),
            "InteractionOnVideoFragment",
            R.id.videoCreationFragmentContainer,
            true
        )
    }

    override fun handleAddObjectEffect(type: KClass<out ObjectEffect>, effect: ObjectEffect?) {
        // Dispatches on the effect class. Text opens the text editor with the effect when it is a
        // TextEffect, stickers open the sticker dialog, and interactions are ignored.
        when (type) {
            ObjectEffect.TextEffect::class -> {
                showTextOnVideo(effect as? ObjectEffect.TextEffect)
            }

            ObjectEffect.StickerEffect::class -> {
                showAddStickers()
            }

            ObjectEffect.InteractionEffect::class -> {
                // Do nothing
            }
        }
    }

    override fun handleOpenObjectEffectEditor(fragment: Fragment, tag: String) {
        // Effect editors supplied by other screens are placed in the shared container under their
        // own tag.
        supportFragmentManager.replaceFragment(fragment, tag, R.id.videoCreationFragmentContainer, true)
    }

    private fun showTextOnVideo(effect: ObjectEffect.TextEffect?) {
        // previousEffect is set before the fragment is added, so the text editor starts from the
        // existing effect, if there is one.
        val fragment = TextOnVideoFragment.newInstance().apply {
            previousEffect = effect
        }
        supportFragmentManager.addFragment(fragment, "TextOnVideoFragment", R.id.videoCreationFragmentContainer, true)
    }

    private fun showAddStickers() {
        EditorStickersDialog.newInstance().show(supportFragmentManager, "EditorStickersDialog")
    }

    private fun showTextOnMask() {
        supportFragmentManager.addFragment(
            TextOnMaskFragment.newInstance(),
            "TextOnMaskFragment",
            R.id.videoCreationFragmentContainer,
            true
        )
    }

    override fun onTextEditorEffectChanged(effect: ObjectEffect.TextEffect) {
        // Forwards to the first fragment implementing the handler. Only fragments are searched, so
        // the call never loops back to this activity. When no fragment matches, nothing happens.
        supportFragmentManager.fragments.filterIsInstance<OnTextEffectChangeHandler>().firstOrNull()
            ?.onTextEditorEffectChanged(effect)
    }

    override fun onTextEditorEffectAdded(
        bitmap: Bitmap,
        appearanceParams: TextOnVideoAppearanceParams,
        defaultScale: Float
    ) {
        supportFragmentManager.fragments.filterIsInstance<OnTextEffectChangeHandler>().firstOrNull()
            ?.onTextEditorEffectAdded(bitmap, appearanceParams, defaultScale)
    }

    override fun onTextEditorEffectRemoved(effect: ObjectEffect.TextEffect) {
        supportFragmentManager.fragments.filterIsInstance<OnTextEffectChangeHandler>().firstOrNull()
            ?.onTextEditorEffectRemoved(effect)
    }

    override fun onStickerEffectAdded(params: StickerEffectCreationParams) {
        supportFragmentManager.fragments.filterIsInstance<OnStickerEffectChangeHandler>().firstOrNull()
            ?.onStickerEffectAdded(params)
    }

    /**
     * Resets the screen below the text editor when it is an SdkBaseFragment.
     */
    override fun onTextEditorDone() {
        (getPreviousFragment() as? SdkBaseFragment)?.resetState()
    }

    override fun onBottomSheetCanceled() {
        // Forwarded in the same way as the other sticker events.
        supportFragmentManager.fragments.filterIsInstance<OnStickerEffectChangeHandler>().firstOrNull()
            ?.onBottomSheetCanceled()
    }

    private fun showSdkNotSupportedDialog() {
        // Both the button and back finish the activity.
        supportFragmentManager.showInfoAlertDialog(
            getString(R.string.not_supported_dialog_description),
            getString(R.string.not_supported_dialog_close),
            block = { finish() },
            doOnBack = { finish() }
        )
    }

    private fun prepareExport() {
        // Collects only the permissions this export needs. Background export on API 33 or newer
        // adds POST_NOTIFICATIONS, and publishing below API 29 adds WRITE_EXTERNAL_STORAGE. With
        // neither, the export starts without any prompt.
        val permissions = mutableListOf<String>()
        if (viewModel.provideExportInBackground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS)
        }
        if (viewModel.shouldPublishVideo && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        val permList = permissions.toTypedArray()
        if (permList.isNotEmpty()) {
            requestExportPermissions.launch(permList)
        } else {
            startExport()
        }
    }

    private fun startExport() {
        // The view model starts the export with the intent's extra data. A background export hands
        // control to the result handler right away, while a foreground export waits for the export
        // observer.
        viewModel.startExport(additionalExportData)

        if (viewModel.provideExportInBackground && !isPreviewExport) {
            exportResultHandler.doAction(this)
        }
    }

    private fun onVideoEditorOpened() {
        // Reports the opening with its entry point.
        val analyticsEvent = FlowInternalAnalyticsEvent.VideoEditorOpened(entryPoint)
        InternalSdkAnalytics.report(analyticsEvent)
    }

    /**
     * Falls back to a new empty Bundle, so every read returns its default when the extras are
     * missing.
     */
    private fun extractExtrasBundle() = (intent?.extras?.getBundle(EXTRA_BUNDLE)) ?: Bundle()

    /**
     * Defaults to true when the key is absent.
     */
    private fun shouldKeepSystemFontsScale() = extractExtrasBundle().getBoolean(EXTRA_KEEP_SYSTEM_FONTS_SCALE, true)

    fun showImportLoadingScreen() {
        // Blur the background and show the loading dialog
        binding.videoCreationBlurView.setVisibleOrGoneWithAlpha(true)
        // Cancelling from the dialog cancels the import and detaches the import observer, so later
        // import events are not handled by this activity.
        viewModel.loadingDialogProvider.show(
            supportFragmentManager,
            LoadingType.IMPORT
        ) {
            viewModel.cancelVideoImportProcess(true)
            viewModel.videoImportProcess.removeObserver(videoImportProcessObserver)
        }
    }

    fun showExportLoadingScreen() {
        // Blur the background and show the loading dialog
        binding.videoCreationBlurView.setVisibleOrGoneWithAlpha(true)
        viewModel.loadingDialogProvider.show(
            supportFragmentManager,
            LoadingType.EXPORT
        ) {
            // Cancelling stops the export with the CANCEL reason. Only INTERRUPT offers the
            // restart dialog.
            viewModel.stopExport(ExportStopReason.CANCEL)
        }
    }

    fun showExportDraftLoadingScreen() {
        // Blur the background and show the loading dialog
        binding.videoCreationBlurView.setVisibleOrGoneWithAlpha(true)
        // The draft export dialog has no cancel callback.
        viewModel.loadingDialogProvider.show(supportFragmentManager, LoadingType.EXPORT_DRAFT)
    }

    /**
     * Progress defaults to 0 for both progress states. Only Normal lets back presses through.
     */
    sealed class ViewState {
        data class ImportVideo(val progress: Int = 0) : ViewState()
        data class ExportVideo(val progress: Int = 0) : ViewState()
        object ExportDraft : ViewState()
        object Normal : ViewState()
    }

    private fun showImportFailedConfirmationDialog(mode: OpenGalleryMode) {
        // Retry imports the view model's stored sources again in the same mode.
        viewModel.confirmationDialogProvider.show(
            WeakReference(this),
            supportFragmentManager,
            EditorAlertType.IMPORT_FAILED,
            positiveBlock = {
                importGalleryResources(viewModel.videoImportSources, mode)
            }
        )
    }

    private fun showExportInterruptedConfirmationDialog() {
        // The positive button calls startExport again, without asking for permissions again.
        viewModel.confirmationDialogProvider.show(
            WeakReference(this),
            supportFragmentManager,
            EditorAlertType.EXPORT_INTERRUPTED,
            positiveBlock = {
                startExport()
            }
        )
    }

    fun addDraftsToBackStackIfNeeded() {
        // Skipped for a predefined draft. Otherwise, only a RequestUi answer from the drafts
        // provider is acted upon.
        if (predefinedDraft == null) {
            val draftsContentProvider = viewModel.draftsContentProvider
            draftsContentProvider.requestContent(this, bundleOf()).let {
                if (it is ContentFeatureProvider.Result.RequestUi) {
                    draftsContentProvider.handleResult(WeakReference(this), it.intent) { }
                }
            }
        }
    }

    companion object {
        /**
         * TAG marks every log line from this activity.
         */
        const val TAG = "VideoCreationActivity"
        private const val EXTRA_PREDEFINED_VIDEOS = "EXTRA_PREDEFINED_VIDEOS"
        private const val EXTRA_PREDEFINED_DRAFT = "EXTRA_PREDEFINED_DRAFT"
        private const val EXTRA_ENTRY_POINT = "EXTRA_ENTRY_POINT"
        private const val EXTRA_BUNDLE = "EXTRA_BUNDLE"
        private const val EXTRA_THEME = "EXTRA_THEME"

        /**
         * Public because callers can read the same key. EXTRA_KEEP_SYSTEM_FONTS_SCALE is read from
         * inside the extras bundle, not from the intent itself.
         */
        const val EXTRA_ADDITIONAL_EXPORT_DATA = "EXTRA_ADDITIONAL_EXPORT_DATA"
        const val EXTRA_KEEP_SYSTEM_FONTS_SCALE = "EXTRA_KEEP_SYSTEM_FONTS_SCALE"

        /**
         * Start [VideoCreationActivity] to create new video from camera.
         *
         * If you're using camera to have Picture-In-Picture capability
         * you need to provide [pictureInPictureConfig] parameter.
         *
         * @param context context instance which will be used to start activity.
         * @param pictureInPictureConfig Configuration object for Picture-In-Picture feature.
         * @param additionalExportData Additional data that will be returned together with `onSuccess` video export event.
         * @param audioTrackData Audio track as [TrackData].
         * @see[PipConfig]
         */
        @JvmStatic
        fun startFromCamera(
            context: Context,
            pictureInPictureConfig: PipConfig? = null,
            additionalExportData: Parcelable? = null,
            audioTrackData: TrackData? = null,
            extras: Bundle? = null
        ): Intent {
            // PIP is chosen only for a non-null config whose video is not Uri.EMPTY. For example,
            // a config whose video is Uri.EMPTY starts the CAMERA entry point.
            return buildIntentInternal(
                context,
                additionalExportData,
                audioTrackData,
                pictureInPictureConfig = pictureInPictureConfig,
                entryPoint = if (pictureInPictureConfig != null
                    && pictureInPictureConfig.video != Uri.EMPTY
                ) EntryPoint.PIP else EntryPoint.CAMERA,
                extras = extras
            )
        }

        /**
         * Start [VideoCreationActivity] to create new video from drafts.
         * @param context context instance which will be used to start activity.
         * @param predefinedDraft if not null then this draft will be loaded to the video editor.
         */
        @JvmStatic
        fun startFromDrafts(context: Context, predefinedDraft: Draft? = null, extras: Bundle? = null): Intent =
            buildIntentInternal(context, entryPoint = EntryPoint.DRAFTS, predefinedDraft = predefinedDraft, extras = extras)

        /**
         * Start [VideoCreationActivity] to edit new video from the gallery.
         * @param context context instance which will be used to start activity.
         * @param audioTrackData Audio track as [TrackData].
         * @param predefinedVideos array of videos which should be opened for edition
         * @param additionalExportData Additional data that will be returned together with `onSuccess` video export event.
         */
        @JvmStatic
        fun startFromEditor(
            context: Context,
            predefinedVideos: Array<Uri>,
            additionalExportData: Parcelable? = null,
            audioTrackData: TrackData? = null,
            extras: Bundle? = null
        ): Intent {
            // The editor and trimmer builders differ only in their entry point.
            return buildIntentInternal(
                context,
                additionalExportData,
                audioTrackData,
                predefinedVideos,
                entryPoint = EntryPoint.EDITOR,
                extras = extras
            )
        }

        /**
         * Start [VideoCreationActivity] to create new video from gallery.
         * @param context context instance which will be used to start activity.
         * @param additionalExportData Additional data that will be returned together with `onSuccess` video export event.
         */
        @JvmStatic
        fun startFromGallery(context: Context, additionalExportData: Parcelable? = null, extras: Bundle? = null): Intent {
            // The gallery builder passes no audio track or videos, so predefinedVideos is empty.
            return buildIntentInternal(
                context,
                additionalExportData,
                entryPoint = EntryPoint.GALLERY,
                extras = extras
            )
        }

        /**
         * Start [VideoCreationActivity] to trim video
         * @param context context instance which will be used to start activity.
         * @param audioTrackData Audio track as [TrackData].
         * @param predefinedVideos array of videos which should be trimmed.
         * @param additionalExportData Additional data that will be returned together with `onSuccess` video export event.
         */
        @JvmStatic
        fun startFromTrimmer(
            context: Context,
            predefinedVideos: Array<Uri>,
            additionalExportData: Parcelable? = null,
            audioTrackData: TrackData? = null,
            extras: Bundle? = null
        ): Intent {
            return buildIntentInternal(
                context,
                additionalExportData,
                audioTrackData,
                predefinedVideos,
                entryPoint = EntryPoint.TRIMMER,
                extras = extras
            )
        }

        /**
         * Every key is written, even when its value is null, and a missing extras bundle becomes
         * an empty one. The activity therefore always finds EXTRA_BUNDLE, and the videos default
         * to an empty array.
         */
        private fun buildIntentInternal(
            context: Context,
            additionalExportData: Parcelable? = null,
            audioTrackData: TrackData? = null,
            videosIds: Array<Uri> = arrayOf(),
            pictureInPictureConfig: PipConfig? = null,
            entryPoint: EntryPoint,
            predefinedDraft: Draft? = null,
            extras: Bundle?
        ): Intent {
            return Intent(context, VideoCreationActivity::class.java)
                .apply {
                    putExtra(EXTRA_ADDITIONAL_EXPORT_DATA, additionalExportData)
                    putExtra("EXTRA_AUDIO_TRACK_DATA", audioTrackData)
                    putExtra(EXTRA_PREDEFINED_VIDEOS, videosIds)
                    putExtra(
                        "EXTRA_PICTURE_IN_PICTURE_CONFIG",
                        pictureInPictureConfig
                    )
                    putExtra(EXTRA_ENTRY_POINT, entryPoint)
                    putExtra(EXTRA_PREDEFINED_DRAFT, predefinedDraft)
                    val bundleExtra = extras ?: Bundle()
                    putExtra(EXTRA_BUNDLE, bundleExtra)
                }
        }
    }
}
