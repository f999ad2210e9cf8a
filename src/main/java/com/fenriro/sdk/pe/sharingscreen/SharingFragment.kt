/*
 * Shows a photo from a Uri passed in the arguments, optionally with a saved label and share
 * buttons, and lets the user share it, go back or close. newInstance packs the uri and two flags
 * into the arguments bundle, and lazy properties read them back on first use, so they must not be
 * touched before arguments are set. onViewCreated sets visibility, loads a bitmap on the IO
 * dispatcher and posts it to the main thread, then wires the buttons. Each share button builds an
 * ACTION_SEND intent through createSharingIntent and opens it through a chooser in startIntent.
 */
package com.fenriro.sdk.pe.sharingscreen

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.pe.PhotoCreationActivity
import com.fenriro.sdk.pe.R
import com.fenriro.sdk.pe.databinding.FragmentSharingBinding
import com.fenriro.sdk.pe.utils.PhotoEditorGlideImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SharingFragment : Fragment() {

    companion object {
        private const val PHOTO_URI = "PHOTO_URI"
        private const val PHOTO_SAVED_TO_GALLERY = "PHOTO_SAVED_TO_GALLERY"
        private const val ENABLE_SHARE_BUTTONS = "ENABLE_SHARE_BUTTONS"

        const val TAG = "SharingFragment"

        @JvmStatic
        fun newInstance(uri: Uri, photoSavedToGallery: Boolean, enableShareButtons: Boolean): SharingFragment {
            return SharingFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(PHOTO_URI, uri)
                    putBoolean(PHOTO_SAVED_TO_GALLERY, photoSavedToGallery)
                    putBoolean(ENABLE_SHARE_BUTTONS, enableShareButtons)
                }
            }
        }
    }

    /**
     * Null if the key is absent; the image load and close button guard it with ?. or let, while
     * the share intent passes it as it is.
     */
    private val uri by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<Uri>(PHOTO_URI)
    }
    private val photoSavedToGallery by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getBoolean(PHOTO_SAVED_TO_GALLERY)
    }

    private val enableShareButtons by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getBoolean(ENABLE_SHARE_BUTTONS)
    }

    private val imageLoader by lazy(LazyThreadSafetyMode.NONE) {
        PhotoEditorGlideImageLoader(
            fragment = this@SharingFragment
        )
    }

    private var _binding: FragmentSharingBinding? = null
    /**
     * Valid only while the view exists, because the getter unwraps _binding with !!.
     */
    private val binding: FragmentSharingBinding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSharingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            // show/hide "Saved" message
            savedLayout.visibility = if (photoSavedToGallery) View.VISIBLE else View.INVISIBLE

            // show/hide sharing buttons
            sharingButtons.visibility =
                if (enableShareButtons) View.VISIBLE else View.INVISIBLE

            // load the image into the image view
            uri?.run {
                // Runs in the fragment's lifecycleScope, so the job is cancelled when the fragment
                // is destroyed rather than when its view is.
                lifecycleScope.launch(Dispatchers.IO) {
                    val imageSizedBitmap = try {
                        // getDimension returns pixels as a Float, and toInt truncates it, so 16.5
                        // becomes 16; 2400 is passed to the loader unchanged.
                        imageLoader.getImageSizedBitmap(
                            this@run,
                            2400,
                            resources.getDimension(R.dimen.corner_radius).toInt()
                        )
                    } catch (e: Exception) {
                        SdkLogger.warning(TAG, e.message ?: "")
                        // On any exception a warning is logged, with empty text if the message is
                        // null, and the image view keeps its previous content.
                        return@launch
                    }
                    // Views may be touched only on the main thread, so the coroutine switches back
                    // there before setting the bitmap.
                    withContext(Dispatchers.Main) {
                        imageView.setImageBitmap(imageSizedBitmap)
                    }
                }
            }

            // sharing buttons
            otherBtn.setOnClickListener {
                val shareIntent: Intent = createSharingIntent()
                startIntent(shareIntent)
            }

            instagramBtn.setOnClickListener {
                // Restricting the intent to one package sends it only to that app; if no activity
                // there matches, startIntent catches ActivityNotFoundException and only logs it.
                val shareIntent: Intent = createSharingIntent("com.instagram.android")
                startIntent(shareIntent)
            }

            facebookBtn.setOnClickListener {
                val shareIntent: Intent = createSharingIntent("com.facebook.katana")
                startIntent(shareIntent)
            }

            // back button
            backButton.setOnClickListener {
                // Returns to the previous entry on the parent fragment manager's back stack.
                parentFragmentManager.popBackStack()
            }

            // close screen
            closeButton.setOnClickListener {
                // Does nothing when uri is null; otherwise the cast requires the host to be
                // PhotoCreationActivity and throws ClassCastException in any other activity.
                uri?.let {
                    (requireActivity() as PhotoCreationActivity).returnResultImageUri(it)
                }
            }
        }
    }

    private fun createSharingIntent(applicationPackage: String = ""): Intent {
        // An empty default or a whitespace-only name counts as undefined, so the intent stays open
        // to any app that handles it, which the "other" button relies on.
        val isPackageDefined = applicationPackage.isBlank().not()
        return Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, uri)
            type = "image/*"
            if (isPackageDefined) {
                setPackage(applicationPackage)
            }
        }
    }

    private fun startIntent(shareIntent: Intent) {
        try {
            // A chooser with no title lets the user pick a target each time; the catch keeps a
            // missing target from crashing the screen.
            startActivity(Intent.createChooser(shareIntent, null))
        } catch (e: ActivityNotFoundException) {
            SdkLogger.warning(TAG, e.message ?: "")
        }
    }
}
