/*
 * Runs the captions generation flow in a bottom sheet dialog. It shows generation progress, a
 * scrollable preview of recognized captions, a language picker and a style editor, and reports
 * finish or close to a host callback. The shared CaptionsViewModel owns the sheet state, and
 * observeData maps each state to a fixed set of views through setViewState, which hides every
 * other view in allCaptionsViews. Style edits from the action view and from the typeface, color
 * and text-style adapters are gathered by getCurrentCaptionStyle and sent to the view model after
 * each change. Heights come from the arguments set by newInstance, and onViewCreated prepares the
 * view model before it wires observers and views.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getSystemStatusBarHeight
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.CaptionsBottomSheetBinding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.captions.CaptionsStyleActionView
import com.fenriro.sdk.veui.ui.captions.adapters.CaptionsLanguageListAdapter
import com.fenriro.sdk.veui.ui.captions.adapters.CaptionsPreviewAdapter
import com.fenriro.sdk.veui.ui.captions.adapters.CaptionsTextColorAdapter
import com.fenriro.sdk.veui.ui.captions.data.CaptionsBottomSheetState
import com.fenriro.sdk.veui.ui.captions.data.CaptionsStyle
import com.fenriro.sdk.veui.ui.editing.CaptionsViewModel
import com.fenriro.sdk.veui.ui.textstyle.TextStyleAdapter
import com.fenriro.sdk.veui.ui.textstyle.TextStyleGroupAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

open class VideoCaptionsV2BottomSheet : BottomSheetDialogFragment() {

    /**
     * Resolved in onAttach from the parent fragment or, failing that, the host context; every call
     * goes through a nullable reference, so nothing happens when neither implements it.
     */
    interface CaptionsBottomSheetCallback {
        fun onOpenCaptionsEditing()
        fun onCloseCaptionsGeneration()
    }

    companion object {
        /**
         * Bundle keys written by newInstance and read lazily by peekHeight and maxHeight.
         */
        private const val PEEK_HEIGHT = "PEEK_HEIGHT"
        private const val MAX_HEIGHT = "MAX_HEIGHT"
        /**
         * Column count shared by the typeface grid and the text style grid.
         */
        private const val FONT_COLUMNS_AMOUNT = 3
        /**
         * Divided by densityDpi in calculateSpeedPerPixel, giving milliseconds per pixel: at 480
         * dpi that is 150 / 480 = 0.3125 ms per pixel, so one inch of travel takes 150 ms on any
         * density.
         */
        private const val SMOOTH_SCROLL_LISTENER_SPEED = 150f
        const val TAG = "CaptionsBottomSheet"

        @JvmStatic
        fun newInstance(peekHeight: Int, maxHeight: Int): VideoCaptionsV2BottomSheet {
            val args = bundleOf(PEEK_HEIGHT to peekHeight, MAX_HEIGHT to maxHeight)
            return VideoCaptionsV2BottomSheet().apply {
                arguments = args
            }
        }
    }

    private val binding: CaptionsBottomSheetBinding by viewBinding(CaptionsBottomSheetBinding::bind)
    /**
     * Koin's sharedViewModel scopes the model to the host activity, so its state outlives this
     * fragment's view.
     */
    internal val viewModel: CaptionsViewModel by sharedViewModel()
    private val captionsLanguageListAdapter = CaptionsLanguageListAdapter {
        viewModel.changeLanguageSelection(it.captionsLanguage)
    }
    /**
     * Lazy because calculatePreviewRVHeight needs the arguments and resources, which are
     * unavailable while the fragment is being constructed.
     */
    private val captionsPreviewAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CaptionsPreviewAdapter(calculatePreviewRVHeight())
    }
    private val textStyleGroupAdapter = TextStyleGroupAdapter {
        viewModel.selectTextStyleGroup(it.data)
    }
    /**
     * Picking a style turns background fill off. The None style restores the default color
     * selection, and any other style clears color selection, because a style and a plain color are
     * not marked together. The view model is updated before updateCurrentCaptionEffect so the
     * snapshot reads the new style id.
     */
    private val textStyleAdapter = TextStyleAdapter {
        binding.textActionsView.isTextFillBackground = false
        if (it.data.id == TextStyleType.None.id) {
            colorAdapter.resetSelection()
        } else {
            colorAdapter.unselectAll()
        }
        viewModel.selectTextStyle(it)
        updateCurrentCaptionEffect()
    }
    /**
     * The color, typeface and text-style buttons act as exclusive tabs: each handler hides the
     * other two panels before showing its own.
     */
    private val textActionsCallback = object : CaptionsStyleActionView.Callback {
        override fun onAlignmentChanged() {
            updateCurrentCaptionEffect()
        }

        // Changing fill clears any text style. If a style was active, the color selection is reset
        // first, because styles leave every color unselected.
        override fun onFillTypeChanged(isFillBackground: Boolean) {
            if (viewModel.selectedTextStyle != TextStyleType.None) {
                colorAdapter.resetSelection()
            }
            viewModel.clearTextStyle()
            updateCurrentCaptionEffect()
        }

        override fun onColorClicked() {
            changeTextStyleSelection(false)
            changeTypefaceSelection(false)
            changeColorSelection(true)
        }

        override fun onTypefaceClicked() {
            changeTextStyleSelection(false)
            changeColorSelection(false)
            changeTypefaceSelection(true)
        }

        override fun onTextStyleClicked() {
            changeTypefaceSelection(false)
            changeColorSelection(false)
            changeTextStyleSelection(true)
        }
    }
    /**
     * getInt yields 0 if the key is absent, so the heights are only meaningful when the fragment
     * comes from newInstance.
     */
    private val peekHeight by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(PEEK_HEIGHT)
    }
    private val maxHeight by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(MAX_HEIGHT)
    }
    /**
     * A font pick is stored in the view model first, then the caption effect is recomputed from
     * the updated selection.
     */
    private val typefaceAdapter by lazy(LazyThreadSafetyMode.NONE) {
        EditorV2TextTypefaceAdapter {
            viewModel.selectTextFont(it)
            updateCurrentCaptionEffect()
        }
    }
    private val colorProvider by inject<TextOnVideoColorProvider>()
    /**
     * Clicking a color clears the text style before selectColor, so selectColor's None check
     * passes and the color gets marked. On creation the provider's list is submitted, and the
     * first entry is preselected only when no text style is active.
     */
    private val colorAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CaptionsTextColorAdapter(
            resources.getDimension(R.dimen.captions_colors_margin).toInt()
        ) {
            viewModel.clearTextStyle()
            selectColor(it)
            updateCurrentCaptionEffect()
        }.apply {
            submitList(colorProvider.textColorResourcesList)
            if (viewModel.selectedTextStyle == TextStyleType.None) {
                select(colorProvider.textColorResourcesList.first().toInt())
            }
        }
    }

    // Pauses playback while the user drags the preview list and seeks to the item where dragging stopped
    private val recyclerScroller = object : RecyclerView.OnScrollListener() {
        // Starts at -1 so an idle state reached without a prior drag never triggers a seek.
        private var previousScrollState = -1

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when {
                newState == RecyclerView.SCROLL_STATE_DRAGGING -> {
                    viewModel.playCaptions(false)
                }
                // A drag released with a fling goes DRAGGING, SETTLING, IDLE; because SETTLING is
                // not recorded below, the previous state is still DRAGGING when IDLE arrives, so
                // the seek and resume still happen.
                previousScrollState == RecyclerView.SCROLL_STATE_DRAGGING && newState == RecyclerView.SCROLL_STATE_IDLE -> {
                    val llm = recyclerView.layoutManager as LinearLayoutManager
                    viewModel.seekToSelectedPreviewCaptionsListItem(
                        llm.findFirstCompletelyVisibleItemPosition()
                    )
                    viewModel.playCaptions(true)
                }
            }
            // Skipping SETTLING keeps the last user-driven state, which the idle check above
            // depends on.
            if (newState != RecyclerView.SCROLL_STATE_SETTLING) {
                previousScrollState = newState
            }
        }

        // Fires for programmatic smooth scrolls as well as drags.
        // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no
        // item is fully visible, and that value is passed on unchanged.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val llm = recyclerView.layoutManager as LinearLayoutManager
            viewModel.selectCaptionByVisiblePosition(
                llm.findFirstCompletelyVisibleItemPosition()
            )
        }
    }
    /**
     * Twice the vertical preview padding, used to offset the smooth scroller's stopping point.
     */
    val paddingVertical by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimension(R.dimen.captions_preview_padding_vertical).toInt() * 2
    }
    private val linearSmoothScroller by lazy(LazyThreadSafetyMode.NONE) {
        // One scroller instance is reused by smoothSnapToPosition; it is lazy because it needs the
        // fragment's context.
        object : LinearSmoothScroller(context) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                return SMOOTH_SCROLL_LISTENER_SPEED / displayMetrics.densityDpi
            }

            /**
             * Moves the stop point by paddingVertical against the scroll direction. With
             * paddingVertical 32: a base dy of -200 becomes -168, a base dy of 120 becomes 88, and
             * a base dy of 0 becomes 32.
             */
            override fun calculateDyToMakeVisible(view: View, snapPreference: Int): Int {
                val dy = super.calculateDyToMakeVisible(view, snapPreference)
                return if (dy <= 0) {
                    dy + paddingVertical
                } else {
                    dy - paddingVertical
                }
            }

            /**
             * Aligns the target item's top with the list's top before the padding offset above is
             * applied.
             */
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }
    }
    /**
     * Set in onAttach and cleared in onDestroyView.
     */
    private var callback: CaptionsBottomSheetCallback? = null
    /**
     * The full set of views that setViewState toggles; views outside it, such as background,
     * container and snackbarAnchor, are never changed by state switches. The style panels are not
     * in captionsChangeStyleStateViews, so entering ChangeStyle hides them and only the tab
     * handlers show them again.
     */
    private val allCaptionsViews: Set<View> by lazy {
        setOf(
            binding.captionsLanguagesList,
            binding.languageTV,
            binding.view,
            binding.closeButton,
            binding.doneButton,
            binding.captionsPreviewList,
            binding.divider,
            binding.clearButton,
            binding.styleButton,
            binding.editButton,
            binding.playButton,
            binding.noSpeechRecognizedTV,
            binding.textActionsView,
            binding.captionsTextTypefaceRecyclerView,
            binding.captionProgressTV,
            binding.creatingCaptions,
            binding.captionProgress,
            binding.captionsTextColorRecyclerView,
            binding.captionsTextTypefaceRecyclerView,
            binding.checkYourConnectionTV,
            binding.noInternetConnectionTV,
            binding.tryAgainButton,
            binding.textStyleGroupList,
            binding.textStyleList
        )
    }
    private val captionsNoInternetConnectionStateViews: Set<View> by lazy {
        setOf(
            binding.view,
            binding.closeButton,
            binding.languageTV,
            binding.divider,
            binding.checkYourConnectionTV,
            binding.noInternetConnectionTV,
            binding.tryAgainButton
        )
    }
    private val captionsPorgressStateViews: Set<View> by lazy {
        setOf(
            binding.view,
            binding.languageTV,
            binding.closeButton,
            binding.captionProgressTV,
            binding.creatingCaptions,
            binding.captionProgress,
            binding.divider
        )
    }
    private val captionsDefaultStateViews: Set<View> by lazy {
        setOf(
            binding.view,
            binding.closeButton,
            binding.doneButton,
            binding.playButton,
            binding.languageTV,
            binding.editButton,
            binding.styleButton,
            binding.clearButton,
            binding.divider,
            binding.captionsPreviewList
        )
    }
    private val captionsNoSpeechRecognizedStateViews: Set<View> by lazy {
        setOf(
            binding.view,
            binding.closeButton,
            binding.languageTV,
            binding.divider,
            binding.noSpeechRecognizedTV
        )
    }
    /**
     * Only the language list and Done button are visible here; the header and close button are
     * hidden too.
     */
    private val captionsChangeLanguageStateViews: Set<View> by lazy {
        setOf(
            binding.captionsLanguagesList,
            binding.doneButton
        )
    }
    private val captionsChangeStyleStateViews: Set<View> by lazy {
        setOf(
            binding.view,
            binding.closeButton,
            binding.doneButton,
            binding.textActionsView
        )
    }

    /**
     * INVISIBLE keeps the panel's layout space. changeTextStyleSelection uses isVisible instead,
     * which sets GONE when false.
     */
    private fun changeTypefaceSelection(isSelected: Boolean) {
        val visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        binding.captionsTextTypefaceRecyclerView.visibility = visibility
        binding.textActionsView.binding.editorTextTypefaceBtn.isActivated = isSelected
    }

    private fun changeColorSelection(isSelected: Boolean) {
        val visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        binding.captionsTextColorRecyclerView.visibility = visibility
        binding.textActionsView.binding.editorTextColorBtn.isActivated = isSelected
    }

    private fun changeTextStyleSelection(isSelected: Boolean) {
        binding.textActionsView.binding.editorTextStyleBtn.isActivated = isSelected
        binding.textStyleGroupList.isVisible = isSelected
        binding.textStyleList.isVisible = isSelected
    }

    /**
     * The parent fragment takes priority over the context. When neither implements the callback,
     * the error is logged and the callback stays null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = when {
            parentFragment is CaptionsBottomSheetCallback -> parentFragment as CaptionsBottomSheetCallback
            this.context is CaptionsBottomSheetCallback -> this.context as CaptionsBottomSheetCallback
            else -> {
                if (this.context == null) {
                    SdkLogger.error(javaClass.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(
                        javaClass.simpleName,
                        "Can not get ${CaptionsBottomSheetCallback::class.java.simpleName} callback"
                    )
                }
                null
            }
        }
    }

    /**
     * Ignored while a text style is active, so a color is marked only under the None style.
     */
    internal fun selectColor(selectedColor: Int) {
        if (viewModel.selectedTextStyle == TextStyleType.None) {
            colorAdapter.select(selectedColor)
        }
    }

    /**
     * Snapshots the current controls through getCurrentCaptionStyle and hands them to the view
     * model.
     */
    internal fun updateCurrentCaptionEffect() {
        viewModel.updateCurrentCaptionEffect(getCurrentCaptionStyle())
    }

    /**
     * The background gets maxHeight and the container gets peekHeight. Division binds before
     * subtraction in the margin: with peekHeight 600 and a progress size of 80, the margin is (600
     * - 40) / 2 = 280.
     */
    private fun setPeekHeightForViews(
        binding: CaptionsBottomSheetBinding,
        peekHeight: Int
    ) {
        val params = binding.background.layoutParams
        params.height = maxHeight
        binding.background.layoutParams = params
        binding.container.updateLayoutParams { height = peekHeight }
        binding.captionProgress.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            val progressTopMargin =
                (peekHeight - resources.getDimension(R.dimen.captions_progress_size)
                    .toInt() / 2) / 2
            topMargin = progressTopMargin
        }
    }

    // The library's BottomSheetDialogFragment has no constructor taking the layout.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.captions_bottom_sheet, container, false)

    /**
     * Dimming is cleared so the editor stays visible behind the sheet. Both prepare calls run
     * before observeData, so the observers attach after them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        viewModel.prepare()
        viewModel.prepareCaptionsProcessing()
        observeData()
        initViews()
    }

    /**
     * Back presses go to closeCaptionsBottomSheet instead of the default cancel. On show, the
     * sheet is collapsed at maxHeight, dragging is disabled and outside touches no longer cancel
     * it, which pins the sheet in place.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                closeCaptionsBottomSheet()
            }
        }.apply {
            setOnShowListener {
                val bottomSheetDialog = it as BottomSheetDialog
                (bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet))
                    ?.also { bottomSheetView ->
                        val behavior = BottomSheetBehavior.from(bottomSheetView)
                        behavior.peekHeight = this@VideoCaptionsV2BottomSheet.maxHeight
                        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        behavior.isDraggable = false
                        setCanceledOnTouchOutside(false)
                    }
            }
        }
    }

    /**
     * viewModel.onClear runs every time the view is destroyed, not only when the fragment is
     * finished.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        SdkLogger.debug(TAG, "onDestroyView")
        viewModel.onClear()
        callback = null
    }

    private fun initViews() {
        with(binding) {
            setPeekHeightForViews(binding, peekHeight)
            captionsLanguagesList.adapter = captionsLanguageListAdapter
            captionsPreviewList.adapter = captionsPreviewAdapter
            textStyleGroupList.adapter = textStyleGroupAdapter
            textStyleList.adapter = textStyleAdapter
            textStyleList.layoutManager = GridLayoutManager(requireContext(), FONT_COLUMNS_AMOUNT)
            playButton.setOnClickListener {
                viewModel.changePlayState()
            }
            languageTV.setOnClickListener {
                viewModel.changeCaptionsBottomSheetState(CaptionsBottomSheetState.ChangeLanguage)
            }
            // Order matters: the state switches to ChangeStyle, playback pauses, stored settings
            // are restored, and only then is the current style saved as the initial one that
            // revertCaptionStyleChanges can return to. The typeface tab opens by default.
            styleButton.setOnClickListener {
                viewModel.changeCaptionsBottomSheetState(CaptionsBottomSheetState.ChangeStyle)
                viewModel.playCaptions(false)
                viewModel.restoreSelectedCaptionsStyleSettings()
                viewModel.setInitialCaptionStyle(getCurrentCaptionStyle())
                changeColorSelection(false)
                changeTextStyleSelection(false)
                changeTypefaceSelection(true)
            }
            // Done applies the language in ChangeLanguage and saves the style in ChangeStyle, then
            // returns to Default; in every other state it selects the first effect, opens editing
            // on the host and dismisses the sheet.
            doneButton.setOnClickListener {
                when (viewModel.getCaptionsBottomSheetState().value) {
                    is CaptionsBottomSheetState.ChangeLanguage -> viewModel.selectLanguage()
                    is CaptionsBottomSheetState.ChangeStyle -> {
                        viewModel.updateCaptionsStyle(getCurrentCaptionStyle())
                        viewModel.changeCaptionsBottomSheetState(CaptionsBottomSheetState.Default)
                    }
                    else -> {
                        viewModel.selectFirstEffect()
                        callback?.onOpenCaptionsEditing()
                        dialog?.dismiss()
                    }
                }
            }
            closeButton.setOnClickListener {
                closeCaptionsBottomSheet()
            }
            // Playback pauses first; the editing sheet is shown on the activity's fragment
            // manager, not this fragment's child manager.
            editButton.setOnClickListener {
                viewModel.playCaptions(false)
                CaptionsV2BottomSheet.newInstance().show(
                    requireActivity().supportFragmentManager,
                    "CaptionsV2BottomSheet"
                )
            }
            // Only after confirmation are all captions deleted; close then notifies the host and
            // dismisses the sheet.
            clearButton.setOnClickListener {
                viewModel.confirmationDialogProvider.show(
                    WeakReference(requireContext()),
                    childFragmentManager,
                    EditorAlertType.DELETE_ALL_CAPTIONS,
                    positiveBlock = {
                        viewModel.deleteAllCaptions()
                        close()
                    }
                )
            }
            textActionsView.setActionCallback(textActionsCallback)
            // The text style button is hidden when the editor config does not support text styles.
            if (!viewModel.editorConfig.supportsTextStyles) {
                textActionsView.hideTextStyle()
            }
            captionsTextTypefaceRecyclerView.layoutManager =
                GridLayoutManager(requireContext(), FONT_COLUMNS_AMOUNT)
            captionsTextTypefaceRecyclerView.adapter = typefaceAdapter
            captionsTextColorRecyclerView.adapter = colorAdapter
            // Forward touches on the transparent area to the activity, shifted by the status bar height
            background.setMotionEventListener { motionEvent ->
                motionEvent.setLocation(
                    motionEvent.x,
                    motionEvent.y + getSystemStatusBarHeight()
                )
                requireActivity().dispatchTouchEvent(motionEvent)
            }
            tryAgainButton.setOnClickListener {
                viewModel.tryAgainCaptionsCreation()
            }
            // Returning true consumes every touch on the container, so touches there are not
            // passed to the views behind it.
            container.setOnTouchListener { _, _ ->
                true
            }
            // The snackbar appears only when getContentIfNotHandled returns content. It is
            // anchored to snackbarAnchor on the dialog's decor view.
            viewModel.getNoInternetConnectionError().observe(viewLifecycleOwner) { event ->
                event?.getContentIfNotHandled()?.let {
                    dialog?.window?.decorView?.let { view ->
                        view.showSnackbar(
                            binding.snackbarAnchor,
                            getString(R.string.internet_connection_offline)
                        )
                    }
                }
            }
        }
    }

    /**
     * The behavior depends on state. ChangeStyle reverts and returns to Default without
     * dismissing. Default asks for confirmation before discarding. Progress discards at once
     * without asking. Every other state calls close.
     */
    fun closeCaptionsBottomSheet() {
        when (viewModel.getCaptionsBottomSheetState().value) {
            is CaptionsBottomSheetState.ChangeStyle -> {
                viewModel.revertCaptionStyleChanges(getCurrentCaptionStyle())
                viewModel.changeCaptionsBottomSheetState(CaptionsBottomSheetState.Default)
                clearCurrentCaptionStyle()
            }
            is CaptionsBottomSheetState.Default -> {
                viewModel.confirmationDialogProvider.show(
                    WeakReference(requireContext()),
                    childFragmentManager,
                    EditorAlertType.DISCARD_CAPTIONS,
                    positiveBlock = {
                        viewModel.discardCaptionChanges()
                        callback?.onCloseCaptionsGeneration()
                    }
                )
            }
            is CaptionsBottomSheetState.Progress -> {
                viewModel.discardCaptionChanges()
                callback?.onCloseCaptionsGeneration()
            }
            else -> close()
        }
    }

    /**
     * The host is notified before the dialog is dismissed.
     */
    internal fun close() {
        callback?.onCloseCaptionsGeneration()
        dialog?.dismiss()
    }

    /**
     * Alignment and fill come from the action view, the typeface name and style id from the view
     * model, and the color from the adapter, so the result is only as current as those three
     * sources.
     */
    private fun getCurrentCaptionStyle(): CaptionsStyle {
        return CaptionsStyle(
            binding.textActionsView.getCurrentTextAlignment(),
            viewModel.getSelectedTypefaceName(),
            binding.textActionsView.isTextFillBackground,
            colorAdapter.getSelectedColor(),
            viewModel.selectedTextStyle.id
        )
    }

    /**
     * Returns every style control to its default after a revert so the next ChangeStyle session
     * starts clean.
     */
    private fun clearCurrentCaptionStyle() {
        with(binding) {
            textActionsView.setCurrentTextAlignment(TextOnVideoAlignment.DEFAULT)
            viewModel.resetSelection()
            textActionsView.isTextFillBackground = false
            colorAdapter.resetSelection()
            viewModel.clearTextStyleSelection()
        }
    }

    private fun observeData() {
        with(viewModel) {
            getCaptionsBottomSheetState().observe(viewLifecycleOwner) { captionsState ->
                SdkLogger.debug("CaptionsProcessor", "Received captions action state = $captionsState")
                with(binding) {
                    // Progress is matched by type because it carries a progress value; the other
                    // states are matched by equality.
                    when (captionsState) {
                        is CaptionsBottomSheetState.Progress -> {
                            setViewState(captionsPorgressStateViews)
                            captionProgress.progress = captionsState.progress
                            captionProgressTV.text = resources.getString(
                                R.string.captions_progress_percent,
                                captionsState.progress
                            )
                            // Made captions are shown in the list.
                            if (captionsState == CaptionsBottomSheetState.ProcessingCaptionsSuccess) {
                                // Setting Default re-runs this observer, which then switches the
                                // views to the default set.
                                changeCaptionsBottomSheetState(CaptionsBottomSheetState.Default)
                            }
                        }
                        CaptionsBottomSheetState.ChangeLanguage -> {
                            setViewState(captionsChangeLanguageStateViews)
                        }
                        CaptionsBottomSheetState.ChangeStyle -> {
                            setViewState(captionsChangeStyleStateViews)
                        }
                        CaptionsBottomSheetState.Default -> {
                            setViewState(captionsDefaultStateViews)
                        }
                        CaptionsBottomSheetState.NoInternetConnection -> {
                            setViewState(captionsNoInternetConnectionStateViews)
                        }
                        CaptionsBottomSheetState.NoSpeechRecognized -> {
                            setViewState(captionsNoSpeechRecognizedStateViews)
                        }
                    }
                }
            }
            getListOfLanguages().observe(viewLifecycleOwner) {
                captionsLanguageListAdapter.submitList(it)
            }
            getSelectedCaptionsLanguage().observe(viewLifecycleOwner) {
                binding.languageTV.setText(it.resId)
            }
            getListOfCaptionsPreview().observe(viewLifecycleOwner) {
                captionsPreviewAdapter.submitList(it)
            }
            playState.observe(viewLifecycleOwner) {
                binding.playButton.isSelected = it
            }
            getCurrentCaptionsSegment().observe(viewLifecycleOwner) {
                SdkLogger.debug("CaptionsProcessor", "Scroll to segment = $it")
                // Playable segments get an animated snap that feeds onScrolled as it moves; other
                // segments jump straight to the index.
                if (it.isPlayable) {
                    smoothSnapToPosition(binding.captionsPreviewList, it.index)
                } else {
                    binding.captionsPreviewList.scrollToPosition(it.index)
                }
            }
            getCaptionsPreviewScrollerAvailableData().observe(viewLifecycleOwner) {
                // Adding the listener only while allowed keeps programmatic scrolls from reaching
                // the drag logic; clearOnScrollListeners removes every scroll listener on the
                // list, not just recyclerScroller.
                if (it) {
                    binding.captionsPreviewList.addOnScrollListener(recyclerScroller)
                } else {
                    binding.captionsPreviewList.clearOnScrollListeners()
                }
            }
            // Events are collected only while the view lifecycle is at least started; each discard
            // event dismisses the dialog.
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                getDiscardCaptionsEvent().collect {
                    dialog?.dismiss()
                }
            }
            // notifyDataSetChanged after submitList rebinds every row, even when the list diff
            // finds no change.
            getTextStyleList().observe(viewLifecycleOwner) {
                textStyleAdapter.submitList(it)
                textStyleAdapter.notifyDataSetChanged()
            }
            getTextStyleGroupList().observe(viewLifecycleOwner) {
                textStyleGroupAdapter.submitList(it)
                textStyleGroupAdapter.notifyDataSetChanged()
            }
            getTextFontsData().observe(viewLifecycleOwner) { listOfFonts ->
                typefaceAdapter.submitList(listOfFonts) {
                    if (listOfFonts.isNotEmpty()) {
                        listOfFonts.indexOfFirst { it.checked }.also {
                            binding.captionsTextTypefaceRecyclerView.scrollToPosition(it)
                        }
                    }
                }
            }
            getCurrentCaptionsStyle().observe(viewLifecycleOwner) {
                setCurrentCaptionsStyle(it)
            }
        }
    }

    /**
     * A null style is ignored. The color is marked only when the style id is None; otherwise every
     * color is unselected, and the color list then scrolls to the adapter's selected index.
     */
    private fun setCurrentCaptionsStyle(currentCaptionsStyle: CaptionsStyle?) {
        if (currentCaptionsStyle != null) {
            with(binding) {
                textActionsView.setCurrentTextAlignment(currentCaptionsStyle.alignment)
                textActionsView.isTextFillBackground = currentCaptionsStyle.isTextFillBackground
                if (currentCaptionsStyle.textStyleId == TextStyleType.None.id) {
                    selectColor(currentCaptionsStyle.selectedColorRes)
                } else {
                    colorAdapter.unselectAll()
                }
                binding.captionsTextColorRecyclerView.scrollToPosition(colorAdapter.selectedColorIndex)
            }
        }
    }

    /**
     * Each call retargets the shared scroller before starting it.
     */
    private fun smoothSnapToPosition(recyclerView: RecyclerView, position: Int) {
        linearSmoothScroller.targetPosition = position
        recyclerView.layoutManager?.startSmoothScroll(linearSmoothScroller)
    }

    /**
     * The subtraction runs in floats and is truncated once: with peekHeight 600, a divider margin
     * of 16.0 and a header of 56.0, the height is 528.
     */
    private fun calculatePreviewRVHeight(): Int {
        return (peekHeight -
            resources.getDimension(R.dimen.captions_bottom_sheet_divider_margin_top) -
            resources.getDimension(R.dimen.captions_bottom_sheet_header_height)).toInt()
    }

    /**
     * Every listed view outside the target set becomes INVISIBLE before the target set becomes
     * VISIBLE, so views present in both always end up visible; INVISIBLE keeps each view's layout
     * space.
     */
    private fun setViewState(visibleViewsSet: Set<View>) {
        allCaptionsViews.toMutableSet().apply {
            removeAll(visibleViewsSet)
            forEach {
                it.visibility = View.INVISIBLE
            }
        }
        visibleViewsSet.forEach {
            it.visibility = View.VISIBLE
        }
    }
}
