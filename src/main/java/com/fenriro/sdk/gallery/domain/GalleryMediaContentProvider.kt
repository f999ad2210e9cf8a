package com.fenriro.sdk.gallery.domain

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.ui.GalleryPagerArgs
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment
import java.lang.ref.WeakReference

/**
 * The SDK's own gallery as the media provider of a screen: the request asks for the gallery UI,
 * which opens over the activity's fragment container; the picked Uris go to the activity's or
 * parent's OnGalleryResultHandler.
 */
class GalleryMediaContentProvider(
    private val isOpenFromGalleryEnabled: Boolean
) : ContentFeatureProvider<List<Uri>, Fragment> {

    override fun isEnabled(): Boolean = isOpenFromGalleryEnabled

    override fun requestContent(context: Context, bundle: Bundle): ContentFeatureProvider.Result<List<Uri>> =
        ContentFeatureProvider.Result.RequestUi(Intent().putExtras(bundle))

    override fun handleResult(hostRef: WeakReference<Fragment>, intent: Intent, block: (List<Uri>?) -> Unit) {
        hostRef.get()?.activity?.let { openGallery(it, intent) }
    }
}

/**
 * The gallery for an activity that starts from it (the gallery entry point).
 */
class OpenFromGalleryMediaContentProvider : ContentFeatureProvider<List<Uri>, FragmentActivity> {

    override fun isEnabled(): Boolean = true

    override fun requestContent(context: Context, bundle: Bundle): ContentFeatureProvider.Result<List<Uri>> =
        ContentFeatureProvider.Result.RequestUi(Intent().putExtras(bundle))

    override fun handleResult(hostRef: WeakReference<FragmentActivity>, intent: Intent, block: (List<Uri>?) -> Unit) {
        hostRef.get()?.let { openGallery(it, intent) }
    }
}

/**
 * Adds the gallery pager for the request in [intent] (ProvideMediaContentContract's bundle),
 * unless it is already shown.
 */
internal fun openGallery(activity: FragmentActivity, intent: Intent) {
    val manager = activity.supportFragmentManager
    if (manager.findFragmentByTag(GalleryPagerFragment.TAG) != null) return
    val params = ProvideMediaContentContract.obtainParams(intent.extras ?: Bundle())
    val args = GalleryPagerArgs(
        supportsVideo = MediaType.Video in params.types,
        supportsImage = MediaType.Image in params.types,
        supportsAllMedia = MediaType.All in params.types,
        maxItems = params.maxCount,
        minItems = params.minCount,
        mode = params.mode,
        supportsEditorV2 = params.supportsEditorV2
    )
    manager.addFragment(GalleryPagerFragment.newInstance(args), GalleryPagerFragment.TAG, R.id.videoCreationFragmentContainer)
}
