/*
 * Reacts to each loading-state change by locking or unlocking the editor UI. While loading, the
 * save button, the intensity seek bar and both recyclers are disabled, and a progress indicator
 * replaces the picture and the surface. When loading ends, the surfaces are sized and then faded
 * back in.
 */
package com.fenriro.sdk.pe.editor

import android.util.Log
import android.view.View

import com.fenriro.sdk.pe.databinding.FragmentPhotoEditorBinding
import com.fenriro.sdk.pe.utils.enableOrDisableInteractions
import com.fenriro.sdk.pe.utils.visibleWithAlpha

class LoadingStateObserver internal constructor(
    private val binding: FragmentPhotoEditorBinding,
    private val fragment: PhotoEditorFragment,
) : (Boolean) -> Unit {
    override fun invoke(loading: Boolean) {
            Log.d("PhotoEditorFragment", "Received new loading state = $loading")
            binding.saveButton.isEnabled = !loading
            binding.effectIntensitySeekBar.isEnabled = !loading

            if(loading) {
                // INVISIBLE rather than GONE keeps the views' layout space during loading.
                binding.pictureBackground.visibility = View.INVISIBLE
                binding.surfaceView.visibility = View.INVISIBLE
                binding.loadingProgress.visibility = View.VISIBLE
            } else {
                // Surfaces are resized to the imported bitmap's size before they are revealed, and
                // if no size is known yet they keep their current size.
                fragment.photoEditorViewModel.importedBitmapSize?.let {
                    fragment.resizeSurfaces(it.width, it.height)
                }
                binding.loadingProgress.visibility = View.INVISIBLE
                binding.pictureBackground.visibleWithAlpha()
                binding.surfaceView.visibleWithAlpha()
            }

            binding.peActionsRecycler.enableOrDisableInteractions(!loading)
            binding.adjustEffectsRecycler.enableOrDisableInteractions(!loading)
    }
}
