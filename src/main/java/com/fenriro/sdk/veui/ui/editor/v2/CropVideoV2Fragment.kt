/*
 * Hosts the crop step of the editor. It reads a media uuid and optional starting aspect settings
 * from its arguments, asks the inherited viewModel to prepare cropping on the merge surface, and
 * closes at once if that call returns false. The aspect choices come from
 * viewModel.cropSettingsData, and picking one applies it right away. Done saves the checked entry,
 * and Cancel closes without saving. viewModel.release() in onDestroyView pairs with the prepare
 * call in onViewCreated.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.os.Bundle
import android.os.ParcelUuid
import android.view.View
import androidx.core.os.bundleOf
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentCropVideoV2Binding

class CropVideoV2Fragment : PlayerContentV2Fragment(R.layout.fragment_crop_video_v2) {

    companion object {
        const val TAG = "VEV2CropVideo"

        private const val EXTRA_MEDIA_UUID = "EXTRA_MEDIA_UUID"
        private const val EXTRA_ASPECT_SETTINGS = "EXTRA_ASPECT_SETTINGS"

        @JvmStatic
        fun newInstance(mediaUuid: ParcelUuid, aspectSettings: AspectSettings?): CropVideoV2Fragment =
            CropVideoV2Fragment().apply {
                arguments = bundleOf(
                    EXTRA_MEDIA_UUID to mediaUuid,
                    EXTRA_ASPECT_SETTINGS to aspectSettings
                )
            }
    }

    private val binding by viewBinding(FragmentCropVideoV2Binding::bind)

    /**
     * The lambda reads viewModel only when an item is picked, so building the adapter at
     * construction time does not touch viewModel early.
     */
    private val aspectsAdapter = AspectSettingsV2Adapter { aspectSettings ->
        viewModel.applyAspectSetting(aspectSettings)
    }

    /**
     * Missing arguments or a missing key give null, which is passed on to prepareForCrop
     * unchanged.
     */
    private val mediaUuid: ParcelUuid? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getParcelable<ParcelUuid>(EXTRA_MEDIA_UUID)
    }

    private val initialAspectSettings: AspectSettings? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getParcelable<AspectSettings>(EXTRA_ASPECT_SETTINGS)
    }

    override fun provideBindingRoot(): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug(TAG, "onViewCreated")
        initViews()
        if (!viewModel.prepareForCrop(mergeBinding.surfaceView.holder, mediaUuid, initialAspectSettings)) {
            close()
        }

        viewModel.cropSettingsData.observe(viewLifecycleOwner) {
            aspectsAdapter.submitList(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        SdkLogger.debug(TAG, "onDestroyView")
        viewModel.release()
    }

    private fun initViews() {
        with(binding) {
            aspectsRv.apply {
                adapter = aspectsAdapter
                // With no item animator, checked-state changes from submitList redraw without
                // change animations.
                itemAnimator = null
            }
            with(bottomActionsView) {
                titleView.text = getString(R.string.menu_item_crop)
                cancelView.setOneFirePerIntervalClickListener {
                    close()
                }
                doneView.setOneFirePerIntervalClickListener {
                    handleDoneClick()
                }
            }
        }
    }

    private fun handleDoneClick() {
        // Takes the first checked entry in list order. If none is checked, null is saved.
        val selected = aspectsAdapter.currentList.find { it.checked }?.data
        viewModel.saveAspectSetting(selected)
        close()
    }
}
