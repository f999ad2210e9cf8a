/*
 * Reflects whether detection failed: it shows the not-recognized message, switches the seek bar
 * thumb to its disabled drawable and disables the seek bar. All three are reversed when detection
 * succeeds.
 */
package com.fenriro.sdk.pe.editor

import android.view.View

import androidx.core.content.ContextCompat

import com.fenriro.sdk.pe.R
import com.fenriro.sdk.pe.databinding.FragmentPhotoEditorBinding

class NotDetectedStateObserver internal constructor(
    private val binding: FragmentPhotoEditorBinding,
    private val fragment: PhotoEditorFragment,
) : (Boolean) -> Unit {
    override fun invoke(notDetected: Boolean) {
        // INVISIBLE, not GONE, so hiding the message does not shift the layout.
        binding.faceNotRecognizedMessage.visibility = (if (notDetected) View.VISIBLE else View.INVISIBLE)
        binding.effectIntensitySeekBar.thumb =
            if (notDetected) ContextCompat.getDrawable(fragment.requireContext(), R.drawable.ic_pe_seekbar_thumb_disabled) else ContextCompat.getDrawable(
                fragment.requireContext(),
                R.drawable.ic_pe_seekbar_thumb
            )
        binding.effectIntensitySeekBar.isEnabled = !notDetected
    }
}
