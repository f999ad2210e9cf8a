/*
 * Shows a bottom sheet for choosing a picture-in-picture layout and the actions that layout
 * offers, driven by a CameraViewModel shared with the host. Both lists are filled from
 * pipLayoutSettingsData. Taps on either list go back to the ViewModel, which publishes updated
 * settings to the observer here. Closing the view resets the ViewModel state.
 */
package com.fenriro.sdk.cameraui.ui.pip

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MarginLayoutParamsCompat
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.databinding.FragmentPipSettingsBinding
import com.fenriro.sdk.cameraui.ui.CameraViewModel
import com.fenriro.sdk.cameraui.ui.LayoutBottomSheetDialogFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PipSettingsDialog : LayoutBottomSheetDialogFragment(R.layout.fragment_pip_settings) {

    companion object {
        const val TAG = "PipSettingsDialog"

        fun newInstance() =
            PipSettingsDialog()
    }

    private val binding: FragmentPipSettingsBinding by viewBinding(FragmentPipSettingsBinding::bind)

    private val cameraViewModel: CameraViewModel by sharedViewModel()

    /**
     * Picking a layout only informs the ViewModel; the checked mark and the action list change
     * when the new settings arrive in observeData.
     */
    private val layoutAdapter: PipLayoutAdapter = PipLayoutAdapter {
        cameraViewModel.selectPipSettings(it)
    }

    /**
     * Lazy because the width it needs reads binding, which exists only after the view is created;
     * initView is its first use.
     */
    private val actionAdapter: PipActionAdapter by lazy {
        PipActionAdapter(allowedActionsWidth) {
            cameraViewModel.handlePipAction(it)
        }
    }

    // Screen width minus the horizontal margins of the actions list
    private val allowedActionsWidth by lazy {
        // With a 1080 px wide screen and 16 px start and end margins this gives 1048. Layout
        // params without margins count as 0.
        resources.displayMetrics.widthPixels - binding.pipSettingActionsRecyclerView.layoutParams
            .let { layoutParams ->
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    MarginLayoutParamsCompat.getMarginStart(layoutParams)
                } else {
                    0
                }
            } - binding.pipSettingActionsRecyclerView.layoutParams
            .let { layoutParams ->
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    MarginLayoutParamsCompat.getMarginEnd(layoutParams)
                } else {
                    0
                }
            }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()

        observeData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs each time the sheet's view is torn down, so reopening the sheet starts from reset
        // state.
        cameraViewModel.resetState()
    }

    private fun initView() {
        with(binding) {
            pipSettingActionsRecyclerView.adapter = actionAdapter
            pipSettingActionsRecyclerView.itemAnimator = null

            pipSettingLayoutRecyclerView.adapter = layoutAdapter
            pipSettingLayoutRecyclerView.itemAnimator = null
        }
    }

    private fun observeData() {
        cameraViewModel.pipLayoutSettingsData.nonNull().observe(viewLifecycleOwner) { settings ->
            val actions = settings.firstOrNull { it.checked }?.data?.availableActions.orEmpty()
            // Each list is submitted as a copy rather than the observed collection itself.
            actionAdapter.submitList(actions.toList())
            layoutAdapter.submitList(settings.toList())
        }

    }

}
