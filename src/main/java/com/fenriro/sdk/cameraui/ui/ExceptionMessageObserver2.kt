/*
 * Maps each unhandled error event to a user-facing snackbar on the camera's parent view. Effect
 * and network resource ids are written with their full arcloud package. Capture exceptions are
 * resolved from this module's and the core module's resources.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.lifecycle.Observer
import com.fenriro.sdk.arcloud.data.source.EffectNotFoundException
import com.fenriro.sdk.arcloud.data.source.EffectsServerException
import com.fenriro.sdk.arcloud.data.source.MaskNotFoundException
import com.fenriro.sdk.arcloud.data.source.NotEnoughDiskSpaceException
import com.fenriro.sdk.arcloud.ext.UnpackFileException
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.cameraui.domain.BgEffectVideoException
import com.fenriro.sdk.cameraui.domain.TakePhotoNoSpaceException
import com.fenriro.sdk.cameraui.domain.TakePhotoNoTimeException
import com.fenriro.sdk.core.ext.isNetworkUnavailableError
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.ext.showSnackbar
import java.util.concurrent.TimeUnit

internal class ExceptionMessageObserver2<T>(
    private val binding: FragmentCameraBinding,
    private val cameraFragment: CameraFragment
) :
    Observer<Event<T>> {
    override fun onChanged(eventT: Event<T>?) {
        // Only fresh, non-null content continues past this point, and it is cast to Exception
        // before any matching.
        eventT?.contentIfNotHandled?.let { t ->
            val e = t as Exception
            // Cases are tried top to bottom. An error that counts as network unavailable takes the
            // network text even if its class also appears further down.
            val errorMsgId = when {
                e.isNetworkUnavailableError -> com.fenriro.sdk.arcloud.R.string.exception_msg_network_unavailable
                e is UnpackFileException || e is EffectNotFoundException -> com.fenriro.sdk.arcloud.R.string.exception_msg_mask_is_not_found
                e is NotEnoughDiskSpaceException -> com.fenriro.sdk.arcloud.R.string.exception_msg_no_space_left
                e is MaskNotFoundException -> com.fenriro.sdk.arcloud.R.string.exception_msg_mask_is_not_available
                e is EffectsServerException -> com.fenriro.sdk.arcloud.R.string.exception_msg_server_is_not_available
                else -> null
            }
            // The second stage runs only when no id matched above. The last branch prefers the
            // exception's own message and uses the generic text only when that message is null.
            val errorMsg = when {
                errorMsgId != null -> cameraFragment.getString(errorMsgId)
                e is TakePhotoNoSpaceException -> cameraFragment.getString(com.fenriro.sdk.core.ui.R.string.err_no_space_left)
                // The millisecond limit loses its fraction when converted. For example, 90999 ms
                // gives 90 seconds, which is passed to the format as 90.0f.
                e is TakePhotoNoTimeException -> cameraFragment.getString(
                    com.fenriro.sdk.cameraui.R.string.err_no_time_left,
                    TimeUnit.MILLISECONDS.toSeconds(cameraFragment.cameraViewModel.maxRecordedTotalVideoDurationsMs)
                        .toFloat()
                )
                e is BgEffectVideoException -> cameraFragment.getString(com.fenriro.sdk.cameraui.R.string.background_effect_unsupported_video)
                else -> e.message
                    ?: cameraFragment.getString(com.fenriro.sdk.arcloud.R.string.exception_msg_unknown_error)
            }
            binding.cameraParentView.showSnackbar(errorMsg)
        }
    }
}
