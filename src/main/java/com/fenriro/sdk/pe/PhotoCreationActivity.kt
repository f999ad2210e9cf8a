/*
 * Gates a photo editor behind license checks and storage permissions, then hosts its screens as
 * fragments in one container and returns the exported image to the caller. onCreate checks the
 * license flags first and then checks the license's validity asynchronously. Only when the
 * container is still empty does it check or request permissions. A granted permission leads to
 * startEditorFlow, which opens either the gallery or the editor. The editor later calls
 * navigateFromEditorScreen, which either opens the sharing screen or finishes with the image uri
 * as the result. Callers build the launch intent through the companion's start methods.
 */
package com.fenriro.sdk.pe

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getImageSize
import com.fenriro.sdk.core.ext.isNetworkUrl
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.permissionsImageStorage
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.pe.data.PhotoEditorConfig
import com.fenriro.sdk.pe.databinding.ActivityPhotoCreationBinding
import com.fenriro.sdk.pe.editor.PhotoEditorFragment
import com.fenriro.sdk.pe.editor.data.ImageInfo
import com.fenriro.sdk.pe.gallery.PhotoEditorGalleryFragment
import com.fenriro.sdk.pe.nopermission.PermissionNotGrantedFragment
import com.fenriro.sdk.pe.sharingscreen.SharingFragment
import kotlinx.coroutines.launch

/**
 * Implements GalleryListener so that the gallery fragment hands the picked image back through
 * onImageChosen.
 */
class PhotoCreationActivity : AppCompatActivity(), PhotoEditorGalleryFragment.GalleryListener {

    private lateinit var binding: ActivityPhotoCreationBinding

    /**
     * Throws when the intent carries no config. Because onCreate logs the config before any
     * license check, a missing config fails at creation.
     */
    private val config: PhotoEditorConfig by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getParcelableExtra(PHOTO_EDITOR_CONFIG)
            ?: throw IllegalArgumentException("Required value was null.")
    }

    // Publishes the exported image to the gallery
    private val photoExportManager = PhotoExportManager()

    /**
     * Registered as a field initializer so the launcher exists before the activity starts. A
     * single denied permission shows the not-granted screen. An empty result map counts as
     * granted, because any on an empty map is false, so the editor flow starts.
     */
    private val permissionsRequest: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            val permissionsDenied = result.values.any { !it }
            if (permissionsDenied) {
                onPermissionsNotGranted()
            } else {
                startEditorFlow()
            }
        }

    /**
     * The factory receives the application. The view model's onCreate and onDestroy are called
     * from this activity's matching callbacks.
     */
    private val photoEditorViewModel by viewModels<PhotoCreationViewModel> {
        PhotoCreationViewModelFactory(application)
    }

    /**
     * Null when the activity was started through startFromGallery, which puts a null uri into the
     * intent.
     */
    private val imageUri: Uri? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getParcelableExtra(EXTRA_IMAGE)
    }

    /**
     * Falls back to an empty bundle so that PhotoEditorFragment always receives extras.
     */
    private val extrasBundle: Bundle by lazy(LazyThreadSafetyMode.NONE) {
        intent.getBundleExtra(EXTRAS_BUNDLE) ?: Bundle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPhotoCreationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        SdkLogger.debug("PhotoCreation", "Photo Editor Config $config")
        val license = FenriroLicenseManager.license
        val supportsPhotoEditor = license.supportsPhotoEditor
        // Both license checks must pass: photo editor support, then face AR support or the
        // editor-only face AR flag. If either fails, the activity logs an error and finishes.
        if (supportsPhotoEditor) {
            val licenseIsFaceARCompatible = license.supportsFaceAR || license.faceARonlyForPhotoEditor
            if (licenseIsFaceARCompatible) {
                photoEditorViewModel.onCreate()

                // Permission handling waits for the async validity check, so a revoked license
                // never reaches the gallery or the editor.
                lifecycleScope.launch {
                    val valid = FenriroLicenseManager.isLicenseValid()
                    if (!valid) {
                        showRevokedLicenseState()
                        return@launch
                    }

                    // After recreation the fragment manager restores the container, so the flow is
                    // started only when nothing is shown yet.
                    if (supportFragmentManager.findFragmentById(R.id.fragmentContainerView) == null) {
                        checkPermissions()
                    }
                }

                // A max face count of zero is only logged, and the editor still opens.
                val maxFaces = license.maxFaces
                if (maxFaces == 0) {
                    SdkLogger.error("PhotoCreation", "!!! The LICENSE DOES NOT SUPPORT FACE RECOGNITION FEATURE !!!")
                }
            } else {
                SdkLogger.error("PhotoCreation", "!!! PHOTO EDITOR SDK MUST INCLUDE FACE AR SDK !!!")
                finish()
            }
        } else {
            SdkLogger.error("PhotoCreation", "!!! THE LICENSE DOES NOT SUPPORT PHOTO EDITOR SDK !!!")
            finish()
        }
    }

    /**
     * The flag defaults to true, including when there is no intent. In that case fontScale is
     * pinned to 1 so the user's system font size does not resize the UI. The override is applied
     * before super.attachBaseContext.
     */
    override fun attachBaseContext(newBase: Context?) {
        if (shouldKeepSystemFontsScale()) {
            // Ignore OS font size when value is true
            SdkLogger.debug(
                TAG,
                "Keep system fonts scale"
            )
            val overrideConfiguration = Configuration(newBase?.resources?.configuration)
            overrideConfiguration.fontScale = 1f
            applyOverrideConfiguration(overrideConfiguration)
        }
        super.attachBaseContext(newBase)
    }

    /**
     * Public so that callers outside this class can ask whether image storage permissions are
     * held.
     */
    fun checkPermissionsGranted(): Boolean = permissionsGranted(permissionsImageStorage)

    private fun checkPermissions() {
        if (checkPermissionsGranted()) {
            startEditorFlow()
        } else {
            requestPermissions()
        }
    }

    /**
     * Picks the first screen. A null uri, Uri.EMPTY or a network URL opens the gallery. Any other
     * uri, such as a content uri, opens the editor directly.
     */
    private fun startEditorFlow() {
        val imageUri = imageUri
        if (imageUri != null) {
            if (imageUri == Uri.EMPTY) {
                SdkLogger.warning("PhotoCreation", "Empty uri not allowed here, opening gallery")
                openGalleryFragment()
            } else if (!imageUri.isNetworkUrl()) {
                openEditorFragment(imageUri)
            } else {
                SdkLogger.warning("PhotoCreation", "Photo Editor SDK does not support image as URL")
                openGalleryFragment()
            }
        } else {
            openGalleryFragment()
        }
    }

    /**
     * Handles a return to the app after permissions were granted outside it. If the not-granted
     * screen is still shown, the flow restarts and replaces that screen.
     */
    override fun onResume() {
        super.onResume()
        if (checkPermissionsGranted()) {
            supportFragmentManager.fragments.firstOrNull { it is PermissionNotGrantedFragment }
                ?.let {
                    startEditorFlow()
                }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        photoEditorViewModel.onDestroy()
    }

    /**
     * Uses replace, so any screen already in the container is swapped out, not stacked.
     */
    private fun onPermissionsNotGranted() {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragmentContainerView,
                PermissionNotGrantedFragment(),
            )
            .commit()
    }

    private fun openGalleryFragment() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainerView, PhotoEditorGalleryFragment())
            .commit()
    }

    private fun isSharingScreenOpened(): Boolean =
        supportFragmentManager.findFragmentByTag("SharingFragment") != null

    /**
     * Used for gallery picks. The tag check prevents a second editor instance. When addToBackstack
     * is false, as in onImageChosen, the gallery is replaced without a back stack entry.
     */
    private fun openEditorFragment(image: ImageInfo, exportDir: Uri, addToBackstack: Boolean = true) {
        if (supportFragmentManager.findFragmentByTag("PhotoEditorFragment") == null) {
            supportFragmentManager.replaceFragment(
                PhotoEditorFragment.newInstance(image, exportDir, extrasBundle),
                "PhotoEditorFragment",
                R.id.fragmentContainerView,
                addToBackstack
            )
        }
    }

    private fun openEditorFragment(uri: Uri) {
        if (supportFragmentManager.findFragmentByTag("PhotoEditorFragment") == null) {
            // Reads the image's dimensions from the uri to build ImageInfo. The editor is added
            // without a back stack entry.
            getImageSize(uri).also { imageSize ->
                supportFragmentManager.addFragment(
                    PhotoEditorFragment.newInstance(
                        image = ImageInfo(uri, imageSize.height, imageSize.width),
                        exportDir = config.exportDir,
                        extras = extrasBundle
                    ),
                    "PhotoEditorFragment",
                    R.id.fragmentContainerView,
                    false
                )
            }
        }
    }

    /**
     * Called when editing ends. With the share screen enabled, the sharing screen opens. Otherwise
     * the activity finishes at once with the uri, which is published first if saveToGallery is
     * set.
     */
    fun navigateFromEditorScreen(uri: Uri) {
        if (config.enableShareScreen) {
            openSharingFragment(uri)
        } else {
            returnResultImageUri(prepareExportUri(uri))
        }
    }

    /**
     * When saveToGallery is set, returns the uri that publishToGallery produces. Otherwise returns
     * the editor's uri unchanged.
     */
    private fun prepareExportUri(uri: Uri) = if (config.saveToGallery) {
        photoExportManager.publishToGallery(this, uri)
    } else {
        uri
    }

    /**
     * The tag check keeps a second sharing screen from stacking.
     */
    private fun openSharingFragment(uri: Uri) {
        val fragmentManager = supportFragmentManager
        if (fragmentManager.findFragmentByTag("SharingFragment") == null) {
            fragmentManager.beginTransaction().apply {
                // The four animations are, in order, enter, exit, pop enter and pop exit, so a
                // back press slides the editor back in from the left.
                setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                // Publishing to the gallery happens here, when the sharing screen opens, and not
                // when it is dismissed.
                val sharingFragment = SharingFragment.newInstance(
                    prepareExportUri(uri),
                    config.saveToGallery,
                    config.enableShareButtons
                )
                // The sharing screen is added on top of the editor with a back stack entry, so
                // popping it reveals the editor again.
                addToBackStack("SharingFragment")
                add(R.id.fragmentContainerView, sharingFragment, "SharingFragment")
            }.commit()
        }
    }

    private fun requestPermissions() {
        permissionsRequest.launch(permissionsImageStorage)
    }

    /**
     * Shows the revoked license overlay. Its button only finishes the activity, and the interval
     * listener ignores repeated taps.
     */
    private fun showRevokedLicenseState() {
        binding.revokedLicenseParentView.root.isVisible = true
        binding.revokedLicenseParentView.revokedLicenseButton.setOneFirePerIntervalClickListener {
            this@PhotoCreationActivity.finish()
        }
    }

    override fun onImageChosen(image: ImageGalleryResource) {
        openEditorFragment(
            image = ImageInfo(image.sourceUri, image.height, image.width),
            exportDir = config.exportDir,
            addToBackstack = false
        )
    }

    /**
     * While the sharing screen is open, back pops only that screen. Otherwise the default handling
     * runs.
     */
    override fun onBackPressed() {
        if (isSharingScreenOpened()) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    private fun shouldKeepSystemFontsScale() = intent?.getBooleanExtra(EXTRA_KEEP_SYSTEM_FONTS_SCALE, true) ?: true

    /**
     * The caller reads the exported uri under EXTRA_EXPORTED from the OK result.
     */
    fun returnResultImageUri(result: Uri) {
        val intent = Intent()
        intent.putExtra(EXTRA_EXPORTED, result)
        setResult(RESULT_OK, intent)
        finish()
    }

    companion object {

        private const val PHOTO_EDITOR_CONFIG = "PHOTO_EDITOR_CONFIG"
        const val EXTRAS_BUNDLE = "EXTRAS_BUNDLE"
        private const val EXTRA_IMAGE = "EXTRA_IMAGE"

        /**
         * True to keep system fonts scale value
         */
        const val EXTRA_KEEP_SYSTEM_FONTS_SCALE = "EXTRA_KEEP_SYSTEM_FONTS_SCALE"

        const val EXTRA_EXTRACT_EXTERNAL_RESOURCES = "EXTRA_EXTRACT_EXTERNAL_RESOURCES"

        /**
         * Internal, so only this module reads the result key.
         */
        internal const val EXTRA_EXPORTED = "EXTRA_EXPORTED"
        private const val TAG = "PhotoCreationActivity"

        /**
         * Use this method to open Photo Editor activity and opens gallery to select image for editting
         *
         * @param context Application context
         * @param config Use this config to customize available Photo Editor features to user
         * @param extras Bundle that allows to send additional data to SDK.
         */
        @JvmStatic
        fun startFromGallery(
            context: Context,
            config: PhotoEditorConfig = PhotoEditorConfig.Builder(context).build(),
            extras: Bundle = Bundle()
        ) = buildIntentInternal(
            context,
            config,
            null,
            extras
        )

        /**
         * Use this method to open Photo Editor activity and start editing from provided Uri
         *
         * @param context Application context
         * @param config Use this config to customize available Photo Editor features to user
         * @param uri Image to start editing from
         * @param extras Bundle that allows to send additional data to SDK.
         */
        @JvmStatic
        fun startFromEditor(
            context: Context,
            config: PhotoEditorConfig = PhotoEditorConfig.Builder(context).build(),
            uri: Uri,
            extras: Bundle = Bundle()
        ) = buildIntentInternal(
            context,
            config,
            uri,
            extras
        )

        /**
         * Private Helper to simplify building intent for screen.
         *
         * @param context Application context
         * @param config Use to this config to customize available Photo Editor features for user
         * @param uri uri
         * @param extras Bundle that allows to send additional data to SDK.
         */
        private fun buildIntentInternal(
            context: Context,
            config: PhotoEditorConfig,
            uri: Uri?,
            extras: Bundle
        ) = Intent(context, PhotoCreationActivity::class.java).apply {
            // The uri extra is written even when null. imageUri then reads it back as null, and
            // the flow opens the gallery.
            putExtra(PHOTO_EDITOR_CONFIG, config)
            putExtra(EXTRA_IMAGE, uri)
            putExtra(EXTRAS_BUNDLE, extras)
        }
    }
}
