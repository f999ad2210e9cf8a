package com.fenriro.sdk.ve.flow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.veui.ui.drafts.DraftsFragment
import java.lang.ref.WeakReference

/**
 * The drafts list for the drafts entry: it is shown in the activity's screen container, and the
 * draft picked there reaches the activity as its OnDraftResultHandler, not through the block.
 */
class DraftsContentProvider : ContentFeatureProvider<Draft, FragmentActivity> {

    override fun isEnabled(): Boolean = true

    override fun requestContent(context: Context, bundle: Bundle): ContentFeatureProvider.Result<Draft> =
        ContentFeatureProvider.Result.RequestUi(Intent().putExtras(bundle))

    override fun handleResult(hostRef: WeakReference<FragmentActivity>, intent: Intent, block: (Draft?) -> Unit) {
        val manager = hostRef.get()?.supportFragmentManager ?: return
        if (manager.findFragmentByTag(TAG) != null) return
        manager.replaceFragment(DraftsFragment.newInstance(), TAG, R.id.videoCreationFragmentContainer, true)
    }

    private companion object {
        const val TAG = "DraftsFragment"
    }
}
