/*
 * Runs the photo editing screen: it reads an ImageInfo and an export directory from its arguments,
 * builds a SurfaceOutput on the surface view and hands it to PhotoEditorViewModel, then mirrors
 * the view model's LiveData into lists, visibility, alpha and enabled states. User input goes the
 * other way: adapter clicks, seek bar drags, undo and redo, text editing and the save button all
 * call into the view model. initViews must run in onViewCreated before onResume, because onResume
 * passes surfaceOutput to start. At export, the text layer is drawn to a bitmap, cropped to the
 * surface view's bounds and given to the view model before the photo is written.
 */
package com.fenriro.sdk.pe.editor

import android.Manifest
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.doOnLayout
import androidx.core.view.drawToBitmap
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.widget.doOnTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.forceOpenKeyboardWithDelay
import com.fenriro.sdk.core.ext.inputMethodManager
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.output.ContentMode
import com.fenriro.sdk.output.SurfaceOutput
import com.fenriro.sdk.pe.PhotoCreationActivity
import com.fenriro.sdk.pe.R
import com.fenriro.sdk.pe.databinding.FragmentPhotoEditorBinding
import com.fenriro.sdk.pe.editor.adapters.EditorActionEffectAdapter
import com.fenriro.sdk.pe.editor.adapters.EffectsAdapter
import com.fenriro.sdk.pe.editor.adapters.PhotoEditorActionEffectTypeAdapter
import com.fenriro.sdk.pe.editor.adapters.PhotoEditorActionsAdapter
import com.fenriro.sdk.pe.editor.adapters.TextColorAdapter
import com.fenriro.sdk.pe.editor.data.EffectType
import com.fenriro.sdk.pe.editor.data.ImageInfo
import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect
import com.fenriro.sdk.pe.editor.data.TextCoordinatesParams
import com.fenriro.sdk.pe.editor.data.TextEffectData
import com.fenriro.sdk.pe.editor.data.providers.TextColorsProvider
import com.fenriro.sdk.pe.utils.PhotoEditorGlideImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhotoEditorFragment : Fragment() {

    companion object {
        const val TAG = "PhotoEditorFragment"

        private const val EXTRA_PHOTO_EDITOR = "EXTRA_PHOTO_EDITOR"
        private const val EXTRA_EXPORT_DIR = "EXTRA_EXPORT_DIR"

        private const val VIEW_DISABLED_ALPHA = 0.5f
        private const val VIEW_ENABLED_ALPHA = 1f
        private const val SEEK_BAR_MAX_VALUE = 200

        private const val FADE_OUT_START_VALUE = 1f
        private const val FADE_OUT_END_VALUE = 0f
        private const val FADE_OUT_DURATION = 800L
        private const val FADE_OUT_DELAY = 2000L

        /**
         * The image, export directory and caller extras go into the arguments; image and exportDir
         * are read lazily later and throw IllegalArgumentException if absent, and the
         * "EXTRAS_BUNDLE" literal must match the key read by extrasBundle.
         */
        fun newInstance(image: ImageInfo, exportDir: Uri, extras: Bundle): PhotoEditorFragment {
            val fragment = PhotoEditorFragment()

            fragment.arguments = bundleOf(
                EXTRA_PHOTO_EDITOR to image,
                EXTRA_EXPORT_DIR to exportDir,
                "EXTRAS_BUNDLE" to extras,
            )

            return fragment
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView, so binding throws if touched outside
     * that window; the image loading coroutine is launched in the view lifecycle scope and is
     * cancelled with the view.
     */
    private var _binding: FragmentPhotoEditorBinding? = null
    internal val binding: FragmentPhotoEditorBinding
        get() = _binding!!

    /**
     * Falls back to an empty Bundle, so the view model factory always receives a non-null extras
     * bundle.
     */
    private val extrasBundle by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getBundle("EXTRAS_BUNDLE")
            ?: Bundle()
    }

    /**
     * Scoped to the fragment rather than the view, so effect state survives view recreation while
     * observers are re-attached to each new viewLifecycleOwner.
     */
    internal val photoEditorViewModel: PhotoEditorViewModel by viewModels {
        PhotoEditorViewModelFactory(
            requireActivity().application,
            extrasBundle
        )
    }

    /**
     * Pairs each effect category's LiveData with its adapter so observeData can subscribe all
     * seven in one loop; adding a category also needs a recycler in initListsAdapters and an entry
     * in the map in observesRecyclersInfo.
     */
    private val effectsListAndAdapterList: List<Pair<LiveData<List<ListUIData<PhotoEditorActionEffect>>>, EffectsAdapter>> by lazy {
        listOf(
            photoEditorViewModel.looksList to looksAdapter,
            photoEditorViewModel.hairList to hairAdapter,
            photoEditorViewModel.lipsList to lipsAdapter,
            photoEditorViewModel.eyesList to eyesAdapter,
            photoEditorViewModel.backdropList to backdropsAdapter,
            photoEditorViewModel.filtersList to filtersAdapter,
            photoEditorViewModel.overlaysList to overlaysAdapter
        )
    }

    /**
     * Each adapter only forwards the chosen item to the view model; selection state comes back
     * through the observed lists.
     */
    private val actionsAdapter: PhotoEditorActionsAdapter by lazy {
        PhotoEditorActionsAdapter { action -> photoEditorViewModel.selectEditorAction(action) }
    }
    private val retouchEffectsAdapter: EditorActionEffectAdapter by lazy {
        EditorActionEffectAdapter { effect -> photoEditorViewModel.selectRetouchEffect(effect) }
    }
    private val adjustEffectsAdapter: EditorActionEffectAdapter by lazy {
        EditorActionEffectAdapter { effect -> photoEditorViewModel.selectAdjustEffect(effect) }
    }
    /**
     * The seven effect adapters share the applyEffect callback but are separate instances, because
     * each recycler needs its own adapter and its own submitted list.
     */
    private val looksAdapter: EffectsAdapter by lazy {
        EffectsAdapter { effect -> photoEditorViewModel.applyEffect(effect) }
    }
    private val hairAdapter: EffectsAdapter by lazy {
        EffectsAdapter { effect -> photoEditorViewModel.applyEffect(effect) }
    }
    private val lipsAdapter: EffectsAdapter by lazy {
        EffectsAdapter { effect -> photoEditorViewModel.applyEffect(effect) }
    }
    private val eyesAdapter: EffectsAdapter by lazy {
        EffectsAdapter { effect -> photoEditorViewModel.applyEffect(effect) }
    }
    private val backdropsAdapter: EffectsAdapter by lazy {
        EffectsAdapter { effect -> photoEditorViewModel.applyEffect(effect) }
    }
    private val filtersAdapter: EffectsAdapter by lazy {
        EffectsAdapter { effect -> photoEditorViewModel.applyEffect(effect) }
    }
    private val overlaysAdapter: EffectsAdapter by lazy {
        EffectsAdapter { effect -> photoEditorViewModel.applyEffect(effect) }
    }
    private val effectTypeAdapter: PhotoEditorActionEffectTypeAdapter by lazy {
        PhotoEditorActionEffectTypeAdapter { type -> photoEditorViewModel.selectEffectType(type) }
    }
    /**
     * Created from the current surface holder in initViews for each new view. It is closed in
     * onDestroyView.
     */
    private lateinit var surfaceOutput: SurfaceOutput
    /**
     * One loader is shared by the bitmap load in initViews, the view model's start call and the
     * text effects view.
     */
    private val imageLoader: PhotoEditorGlideImageLoader by lazy(LazyThreadSafetyMode.NONE) {
        PhotoEditorGlideImageLoader(fragment = this)
    }
    /**
     * Fades effectPercents from fully visible to transparent over 800 ms after a 2000 ms delay;
     * the target captured here belongs to the first binding, which showIntensityData re-targets
     * each time.
     */
    private val fadeOut: ObjectAnimator by lazy(LazyThreadSafetyMode.NONE) {
        ObjectAnimator.ofFloat(
            binding.effectPercents,
            "alpha",
            FADE_OUT_START_VALUE,
            FADE_OUT_END_VALUE
        ).apply {
            duration = FADE_OUT_DURATION
            startDelay = FADE_OUT_DELAY
        }
    }
    /**
     * Parsed once per fragment instance; a missing parcelable fails fast with
     * IllegalArgumentException.
     */
    private val image: ImageInfo by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<ImageInfo>(EXTRA_PHOTO_EDITOR)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }
    private val exportDir: Uri by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<Uri>(EXTRA_EXPORT_DIR)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * When no changes exist, the callback disables itself before calling onBackPressed so the
     * dispatcher does not route the same press straight back into this callback; with changes the
     * dialog decides instead.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (photoEditorViewModel.containsChanges()) {
                showDiscardChangesDialog()
            } else {
                isEnabled = false
                activity?.onBackPressed()
            }
        }
    }

    /**
     * True while the user drags the seek bar; the intensityData observer skips updates then so
     * view model values do not move the thumb under the finger.
     */
    internal var isSeekbarInTouch: Boolean = false

    private val textColorsProvider: TextColorsProvider by lazy(LazyThreadSafetyMode.NONE) {
        TextColorsProvider()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPhotoEditorBinding.inflate(inflater, container, false)
        Log.d(TAG, "onCreateView")
        // Once laid out, the editor layout gets fixed pixel width and height params equal to its
        // measured size, so later layouts keep that size.
        binding.photoEditorLayout.doOnLayout { view ->
            view.layoutParams = FrameLayout.LayoutParams(view.width, view.height) // update size
        }
        // Image dimensions come from the arguments, so surfaces can be sized as soon as the views
        // lay out.
        resizeSurfaces(
            imageWidth = image.width,
            imageHeight = image.height
        )
        // The text effects view's viewport is set from its own laid-out size, for example a
        // 1080x1920 view gets GlViewport(1080, 1920).
        binding.textEffectsView.doOnLayout {
            setScreenViewport(
                width = binding.textEffectsView.width,
                height = binding.textEffectsView.height
            )
        }
        // Bound to viewLifecycleOwner, so the callback is removed automatically when the view is
        // destroyed.
        activity?.onBackPressedDispatcher
            ?.addCallback(viewLifecycleOwner, backPressedCallback)

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        // Called on every resume with the current surfaceOutput, so playback restarts after
        // onPause.
        photoEditorViewModel.start(
            surfaceOutput = surfaceOutput,
            imageLoader = imageLoader,
            originalImage = image,
        )
        // Reopens the keyboard when the screen resumes in text editing mode, since it is not
        // restored on its own.
        if (photoEditorViewModel.editTextState.value == true) {
            binding.editTextInputText.forceOpenKeyboardWithDelay(requireContext().inputMethodManager)
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause")
        photoEditorViewModel.pausePlayback()
    }

    /**
     * The view model is torn down before the surface output it was given is closed, and the
     * binding is cleared last because the steps above still read views.
     */
    override fun onDestroyView() {
        Log.d(TAG, "onDestroyView")
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(
            globalLayoutListener
        )
        photoEditorViewModel.onDestroy()
        super.onDestroyView()
        surfaceOutput.close()
        _binding = null
    }

    /**
     * Both the rendered surface and the original image view get the same aspect fit, so the
     * before/after comparison lines up; a zero dimension returns early, keeping resizeSurface from
     * dividing by zero.
     */
    internal fun resizeSurfaces(
        imageWidth: Int,
        imageHeight: Int,
    ) {
        if (imageWidth == 0 || imageHeight == 0) return
        binding.surfaceView.doOnLayout { view ->
            resizeSurface(imageWidth, imageHeight, view)
        }
        binding.originalImage.doOnLayout { view ->
            resizeSurface(imageWidth, imageHeight, view)
        }
    }

    /**
     * Order matters: initViews creates surfaceOutput and attaches adapters before data is
     * requested and observed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onViewCreated")
        binding.root.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
        initViews()
        photoEditorViewModel.requestPhotoEditorActions()
        photoEditorViewModel.requestAdjustEffects()
        observeData()
    }

    private fun initViews() {
        surfaceOutput = SurfaceOutput(binding.surfaceView.holder)
        surfaceOutput.setContentMode(ContentMode.ASPECT_FIT)
        val undoRedoButtons = listOf(binding.undoButton, binding.redoButton)
        // The original is decoded off the main thread at up to 2400 pixels; on failure the warning
        // is logged and originalImage stays empty, so the comparison shows nothing.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val imageBitmap = try {
                imageLoader.getImageSizedBitmap(
                    uri = image.sourceUri,
                    maxSize = 2400
                )
            } catch (e: Exception) {
                SdkLogger.warning(TAG, e.message ?: "")
                return@launch
            }
            withContext(Dispatchers.Main) {
                binding.originalImage.setImageBitmap(imageBitmap)
            }
        }
        // Press shows the original, hides the text layer and blocks undo/redo clicks; release or
        // cancel restores them, and returning true consumes every event. isActivated doubles as
        // the flag that blocks save, reset and back during a comparison.
        binding.beforeAfterButton.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                v.isActivated = true
                undoRedoButtons.forEach { it.isClickable = false }
                binding.originalImage.visibility = View.VISIBLE
                binding.textEffectsView.visibility = View.INVISIBLE
            }
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                v.isActivated = false
                undoRedoButtons.forEach { it.isClickable = true }
                binding.originalImage.visibility = View.INVISIBLE
                binding.textEffectsView.visibility = View.VISIBLE
            }
            true
        }
        binding.saveButton.setOneFirePerIntervalClickListener {
            if (!binding.beforeAfterButton.isActivated) {
                prepareExport()
            }
        }
        binding.actionEffectsTypeRecycler.itemAnimator = null
        initListsAdapters()
        binding.resetLayout.setOnClickListener {
            if (!binding.beforeAfterButton.isActivated) {
                photoEditorViewModel.clearEffect()
            }
        }
        binding.effectIntensitySeekBar.setOnSeekBarChangeListener(effectIntensitySeekBarListener)
        binding.backButton.setOneFirePerIntervalClickListener {
            if (!binding.beforeAfterButton.isActivated) {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
        binding.undoButton.setOnClickListener {
            photoEditorViewModel.undoChanges()
        }
        binding.redoButton.setOnClickListener {
            photoEditorViewModel.redoChanges()
        }
        // Choosing a color only recolors the input field; the color is read back from
        // currentTextColor when the effect is saved.
        binding.editorTextColorRecyclerView.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.HORIZONTAL,
            false
        )

        TextColorAdapter { color -> binding.editTextInputText.setTextColor(color) }.apply {
            binding.editorTextColorRecyclerView.adapter = this
            submitList(textColorsProvider.provideColorsList(requireContext()))
        }

        // Closing the keyboard while editing reverts the current text effect through
        // restoreCurrentTextEffectChanges before leaving edit mode.
        binding.editTextInputText.setOnKeyboardClose {
            if (photoEditorViewModel.editTextState.value == true) {
                photoEditorViewModel.restoreCurrentTextEffectChanges()
            }
            photoEditorViewModel.setTextEditState(false)
        }
        // Blank or whitespace-only text disables Done and dims it to 0.5 alpha, so an empty text
        // effect cannot be saved.
        binding.editTextInputText.doOnTextChanged { text, _, _, _ ->
            val isTextEmpty = text.isNullOrBlank()
            binding.editTextDone.isEnabled = !isTextEmpty
            binding.editTextDone.alpha = if (isTextEmpty) VIEW_DISABLED_ALPHA else VIEW_ENABLED_ALPHA
        }
        // Deleting and saving both leave edit mode explicitly, alongside the keyboard close path.
        binding.editTextBinButton.setOneFirePerIntervalClickListener {
            photoEditorViewModel.deleteCurrentTextEffect()
            photoEditorViewModel.setTextEditState(false)
        }
        binding.editTextDone.setOneFirePerIntervalClickListener {
            saveTextEffect()
            photoEditorViewModel.setTextEditState(false)
        }

        binding.textEffectsView.apply {
            setImageLoader(imageLoader)
            onActionCallback = boardActionCallback
        }
    }

    private fun initListsAdapters() {
        binding.peActionsRecycler.adapter = actionsAdapter
        binding.adjustEffectsRecycler.adapter = adjustEffectsAdapter
        binding.retouchEffectsRecycler.adapter = retouchEffectsAdapter
        binding.actionEffectsTypeRecycler.adapter = effectTypeAdapter
        binding.looksRecycler.adapter = looksAdapter
        binding.hairRecycler.adapter = hairAdapter
        binding.lipsRecycler.adapter = lipsAdapter
        binding.eyesRecycler.adapter = eyesAdapter
        binding.backdropsRecycler.adapter = backdropsAdapter
        binding.filtersRecycler.adapter = filtersAdapter
        binding.overlaysRecycler.adapter = overlaysAdapter
    }

    /**
     * The field itself is snapshotted with drawToBitmap; that bitmap is saved with the text and
     * color, and its size decides the centred placement.
     */
    private fun saveTextEffect() {
        binding.editTextInputText.apply {
            clearFocus()
            setText(text.toString())
            val bitmap = drawToBitmap()
            photoEditorViewModel.saveTextEffect(
                textValue = text.toString(),
                currentTextColor = currentTextColor,
                bitmap = bitmap,
                coordinatesParams = calculateCoordinatesParams(bitmap)
            )
        }
    }

    /**
     * Centres the bitmap in the text effects view: a 1080x1920 view and a 400x100 bitmap give left
     * 340, top 910, width 400, height 100.
     */
    private fun calculateCoordinatesParams(bitmap: Bitmap): TextCoordinatesParams {
        val textEffectHorizontalCenter = binding.textEffectsView.width / 2f
        val textEffectVerticalCenter = binding.textEffectsView.height / 2f
        return TextCoordinatesParams(
            textEffectHorizontalCenter - bitmap.width / 2f,
            textEffectVerticalCenter - bitmap.height / 2f,
            bitmap.width.toFloat(),
            bitmap.height.toFloat()
        )
    }

    private fun observeData() {
        observesRecyclersInfo()
        // Without a detected face the retouch list stays visible but drops to 0.5 alpha.
        photoEditorViewModel.noFaceDetectedState.observe(viewLifecycleOwner) { isNoFaceDetected ->
            binding.retouchEffectsRecycler.alpha =
                if (isNoFaceDetected) VIEW_DISABLED_ALPHA else VIEW_ENABLED_ALPHA
        }
        photoEditorViewModel.editorActionsList.observe(viewLifecycleOwner) {
            actionsAdapter.submitList(it)
        }
        photoEditorViewModel.retouchEffectsList.observe(viewLifecycleOwner) {
            retouchEffectsAdapter.submitList(it)
        }
        photoEditorViewModel.adjustEffectsList.observe(viewLifecycleOwner) {
            adjustEffectsAdapter.submitList(it)
        }
        photoEditorViewModel.editorActionEffectsTypesList.observe(viewLifecycleOwner) {
            effectTypeAdapter.submitList(it)
        }
        // Effects mode swaps the top-level actions list for the effect type list; exactly one of
        // the two is visible.
        photoEditorViewModel.effectsState.observe(viewLifecycleOwner) { isEffectsState ->
            binding.peActionsRecycler.isVisible = !isEffectsState
            binding.actionEffectsTypeRecycler.isVisible = isEffectsState
        }
        // max is set to 200 before progress so values up to 200 are not clamped; skipped while the
        // user drags.
        photoEditorViewModel.intensityData.observe(viewLifecycleOwner) { intensityData ->
            if (!isSeekbarInTouch) {
                binding.effectIntensitySeekBar.max = SEEK_BAR_MAX_VALUE
                binding.effectIntensitySeekBar.progress = intensityData.value
            }
        }
        photoEditorViewModel.gradientColor.observe(viewLifecycleOwner) { gradientColor ->
            binding.effectIntensitySeekBar.progressDrawable.setTint(gradientColor.endColor)
        }
        photoEditorViewModel.clearEffectsButtonState.observe(viewLifecycleOwner) { clearEffectsData ->
            binding.resetLayout.isEnabled = clearEffectsData.isActive
            binding.resetLayout.alpha =
                if (clearEffectsData.isActive) VIEW_ENABLED_ALPHA else VIEW_DISABLED_ALPHA
        }
        photoEditorViewModel.loadingState.observe(viewLifecycleOwner) { isLoading ->
            binding.saveButton.isEnabled = !isLoading
        }
        photoEditorViewModel.containEffects.observe(viewLifecycleOwner) { containEffects ->
            binding.beforeAfterButton.isVisible = containEffects
        }
        // Each category's LiveData feeds only its paired adapter, re-subscribed for every new view
        // lifecycle.
        effectsListAndAdapterList.forEach { pair ->
            pair.first.observe(viewLifecycleOwner) {
                pair.second.submitList(it)
            }
        }
        photoEditorViewModel.undoRedoState.observe(viewLifecycleOwner) { undoRedoState ->
            binding.undoButton.isEnabled = undoRedoState.isUndoAvailable
            binding.redoButton.isEnabled = undoRedoState.isRedoAvailable
        }
        observeEditTextState()
        photoEditorViewModel.textEffects.observe(viewLifecycleOwner) { textEffects ->
            binding.textEffectsView.setEffects(textEffects)
        }
        observeEvents()
    }

    /**
     * Events are consumed through getContentIfNotHandled, so a recreated view does not replay an
     * old intensity display or export navigation.
     */
    private fun observeEvents() {
        photoEditorViewModel.apply {
            showIntensityValue.observe(viewLifecycleOwner) { event ->
                event?.getContentIfNotHandled()?.let {
                    showIntensityData()
                }
            }
            // The host activity must be PhotoCreationActivity; any other host makes this cast
            // throw.
            exportedPhotoEvent.observe(viewLifecycleOwner) { event ->
                event?.getContentIfNotHandled()?.let { uri ->
                    (requireActivity() as PhotoCreationActivity).navigateFromEditorScreen(uri)
                }
            }
        }
    }

    /**
     * The input, Done, delete and color list always share visibility; entering edit mode also
     * forces the keyboard open.
     */
    private fun observeEditTextState() {
        photoEditorViewModel.editTextState.observe(viewLifecycleOwner) { isTextEditing ->
            binding.editTextInputText.isVisible = isTextEditing
            binding.editTextDone.isVisible = isTextEditing
            binding.editTextBinButton.isVisible = isTextEditing
            binding.editorTextColorRecyclerView.isVisible = isTextEditing
            if (isTextEditing) {
                binding.editTextInputText.forceOpenKeyboardWithDelay(requireContext().inputMethodManager)
            }
        }
    }

    /**
     * One recycler per EffectType; only the selected type's recycler is visible, the rest are
     * hidden.
     */
    private fun observesRecyclersInfo() {
        photoEditorViewModel.apply {
            val savedPositionsMap = mapOf(
                EffectType.ADJUST to binding.adjustEffectsRecycler,
                EffectType.RETOUCH to binding.retouchEffectsRecycler,
                EffectType.LOOKS to binding.looksRecycler,
                EffectType.HAIR to binding.hairRecycler,
                EffectType.LIPS to binding.lipsRecycler,
                EffectType.EYES to binding.eyesRecycler,
                EffectType.BACKDROP to binding.backdropsRecycler,
                EffectType.FILTERS to binding.filtersRecycler,
                EffectType.OVERLAYS to binding.overlaysRecycler,
            )
            selectedEffectType.observe(viewLifecycleOwner) { selectedType ->
                savedPositionsMap.forEach { (effectType, recycler) ->
                    recycler.isVisible = effectType == selectedType
                }
            }
            // The same type-to-recycler map goes to the view model's observeSelectedEffectType,
            // launched only once the view lifecycle is started.
            viewLifecycleOwner.lifecycleScope.launchWhenStarted { observeSelectedEffectType(savedPositionsMap) }
        }
    }

    // Shrinks the view so that it keeps the aspect ratio of the image.
    private fun resizeSurface(imageWidth: Int, imageHeight: Int, view: View) {
        // Ratios are height over width. A 1000x2000 image gives v1 = 2.0; a 1080x1920 view gives
        // v2 ≈ 1.778, so v2 < v1 and width becomes 1080 × 1.778 / 2 = 960, giving 960x1920. A
        // 2000x1000 image (v1 = 0.5) takes the other branch: height becomes 1920 × 0.5 / 1.778 =
        // 540.
        val v1 = (imageHeight.toFloat() / imageWidth.toFloat())
        val v2 = view.height.toFloat() / view.width
        // The layout params change is posted so it runs after the current layout pass rather than
        // inside it.
        view.post {
            if (v2 > v1) {
                view.updateLayoutParams<ViewGroup.LayoutParams> {
                    height = (view.height.toFloat() * v1 / v2).toInt()
                }
            } else {
                view.updateLayoutParams<ViewGroup.LayoutParams> {
                    width = (view.width.toFloat() * v2 / v1).toInt()
                }
            }
        }
    }

    private fun setScreenViewport(width: Int, height: Int) {
        binding.textEffectsView.apply {
            screenViewport = GlViewport(width, height)
        }
    }

    /**
     * The whole text layer is drawn, then cropped at the surface view's x/y within its parent and
     * its width and height, so the text bitmap matches the resized photo surface.
     */
    internal fun prepareExport() {
        Log.d(TAG, "Prepare export")
        val textBitmap = binding.textEffectsView.drawToBitmap()
        val surfaceView = binding.surfaceView
        val bitmap = Bitmap.createBitmap(
            textBitmap, surfaceView.x.toInt(), surfaceView.y.toInt(),
            surfaceView.width, surfaceView.height
        )
        photoEditorViewModel.setResultTextsBitmap(bitmap)
        // Below Android 10 write storage permission is requested first and export waits for the
        // result; from Android 10 the list is empty and export starts at once.
        buildList {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }.toTypedArray().run {
            if (isNotEmpty()) {
                requestExportPermissions.launch(this)
            } else {
                photoEditorViewModel.exportPhoto(exportDir)
            }
        }
    }

    /**
     * The positive button only dismisses; the negative one drops changes and closes the screen.
     */
    private fun showDiscardChangesDialog() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.editor_dialog_message)
            .setPositiveButton(R.string.editor_dialog_cancel) { _, _ -> }
            .setNegativeButton(R.string.editor_dialog_reset) { _, _ ->
                closeScreen()
            }.create().show()
    }

    /**
     * Cancelling first restarts the 2000 ms delay on each call, and re-targeting keeps the
     * animator on the current binding's view after view recreation.
     */
    internal fun showIntensityData() {
        if (fadeOut.isStarted) {
            fadeOut.cancel()
        }
        fadeOut.target = binding.effectPercents
        binding.effectPercents.alpha = 1f
        fadeOut.start()
    }

    /**
     * Removing the back callback lets the following onBackPressed leave the screen instead of
     * showing the dialog again.
     */
    private fun closeScreen() {
        surfaceOutput.close()
        backPressedCallback.remove()
        activity?.onBackPressed()
    }

    /**
     * onEndAction stores the new placement by copying the effect with fresh coordinates; onClick
     * with an effect loads its text and color into the input and enters edit mode, while a null
     * click only clears the current effect.
     */
    private val boardActionCallback = object : TextEffectView.OnActionCallback {
        override fun onEndAction(
            effect: TextEffectData,
            coordinatesParams: TextCoordinatesParams
        ) {
            photoEditorViewModel.updateTextEffect(
                effect.copy(
                    coordinatesParams = coordinatesParams
                )
            )
        }

        override fun onClick(effect: TextEffectData?) {
            if (effect != null) {
                binding.editTextInputText.apply {
                    this.setTextColor(effect.textColor)
                    this.setText(effect.text)
                }
                photoEditorViewModel.setCurrentTextEffect(effect)
                photoEditorViewModel.setTextEditState(true)
            } else {
                photoEditorViewModel.setCurrentTextEffect(null)
            }
        }
    }

    /**
     * previousValue starts at 0, so layouts without a keyboard change nothing and the spacer is
     * only resized when the height actually changes.
     */
    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        private var previousValue = 0

        override fun onGlobalLayout() {
            val keyboardHeight = getKeyboardHeight()
            if (keyboardHeight == previousValue) return
            previousValue = keyboardHeight
            updateBottomSpaceHeight(keyboardHeight)
        }

        // Keyboard height is the fragment view's height minus the visible frame: a 2000 px view
        // with a 1200 px visible frame gives 800; without a view it is 0.
        private fun getKeyboardHeight(): Int {
            val view = view ?: return 0
            val r = Rect()
            view.getWindowVisibleDisplayFrame(r)
            return view.height - (r.bottom - r.top)
        }

        // The spacer takes the keyboard's height so the editing controls sit above it.
        private fun updateBottomSpaceHeight(keyboardHeight: Int) {
            val space = binding.editTextKeyboardSpace
            val layoutParams = space.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = keyboardHeight
            space.layoutParams = layoutParams
        }
    }

    /**
     * Registered at construction, as the result API requires before the fragment is started; if
     * permission is denied, nothing is exported.
     */
    private val requestExportPermissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions[Manifest.permission.WRITE_EXTERNAL_STORAGE] == true) {
            photoEditorViewModel.exportPhoto(exportDir)
        }
    }

    /**
     * Only user changes reach changeIntensity, so progress set by the intensityData observer does
     * not loop back into the view model.
     */
    private val effectIntensitySeekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                photoEditorViewModel.changeIntensity(progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            isSeekbarInTouch = true
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            isSeekbarInTouch = false
        }
    }
}
