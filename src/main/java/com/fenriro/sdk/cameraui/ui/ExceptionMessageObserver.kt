/*
 * Turns a one-shot error event into a snackbar on the camera's parent view. For each unhandled
 * event it resolves the text in two stages. The first stage looks for a resource id covering
 * network and effect-loading errors. If none matches, the second stage picks a text for capture
 * exceptions, or uses the exception's own message.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.lifecycle.Observer
import com.fenriro.sdk.arcloud.R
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

internal class ExceptionMessageObserver<T>(
    private val binding: FragmentCameraBinding,
    private val cameraFragment: CameraFragment
) : Observer<Event<T>> {
    override fun onChanged(eventT: Event<T>?) {
        // A null event or an already handled one shows nothing, and the content must be an
        // Exception because of the cast.
        eventT?.contentIfNotHandled?.let { t ->
            val e = t as Exception
            // The network check is tested first, so an exception that is also one of the listed
            // types gets the network message.
            val errorMsgId = when {
                e.isNetworkUnavailableError -> R.string.exception_msg_network_unavailable
                e is UnpackFileException || e is EffectNotFoundException -> R.string.exception_msg_mask_is_not_found
                e is NotEnoughDiskSpaceException -> R.string.exception_msg_no_space_left
                e is MaskNotFoundException -> R.string.exception_msg_mask_is_not_available
                e is EffectsServerException -> R.string.exception_msg_server_is_not_available
                else -> null
            }
            // A matched id wins. Otherwise capture exceptions get their own texts, and anything
            // else uses its message, or the generic text when that message is null.
            val errorMsg = when {
                errorMsgId != null -> cameraFragment.getString(errorMsgId)
                e is TakePhotoNoSpaceException -> cameraFragment.getString(com.fenriro.sdk.core.ui.R.string.err_no_space_left)
                // The time limit is read from the fragment's view model when the message is built.
                // It is truncated to whole seconds before the float conversion, so 60500 ms
                // becomes 60 and is passed as 60.0f.
                e is TakePhotoNoTimeException -> cameraFragment.getString(
                    com.fenriro.sdk.cameraui.R.string.err_no_time_left,
                    TimeUnit.MILLISECONDS.toSeconds(cameraFragment.cameraViewModel.maxRecordedTotalVideoDurationsMs)
                        .toFloat()
                )
                e is BgEffectVideoException -> cameraFragment.getString(com.fenriro.sdk.cameraui.R.string.background_effect_unsupported_video)
                else -> e.message ?: cameraFragment.getString(R.string.exception_msg_unknown_error)
            }
            binding.cameraParentView.showSnackbar(errorMsg)
        }
    }
}
