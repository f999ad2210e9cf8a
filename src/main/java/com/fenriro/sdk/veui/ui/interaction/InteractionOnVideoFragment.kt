/*
 * onViewCreated first decides whether an interaction is edited or new, and of which kind. It then
 * puts a PollView or InterestView in the container and keeps it as interactionOnVideoCallback,
 * which is both the View and the object that holds the params. For interests only, it also wires
 * the appearance pager and the suggestion row. Done asks that view to validate itself. Success
 * draws the view into a bitmap for the editor and closes the screen. Failure clears the close flag
 * and hands the message on.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.ParcelUuid
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.ui.ext.showTopToast
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentEditorInteractionOnVideoBinding
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.InteractionOnVideoAppearanceParamsProvider
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.SuggestedInterestsAdapter
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.widget.InteractionOnVideoCallback
import com.fenriro.sdk.veui.ui.widget.InterestView
import com.fenriro.sdk.veui.ui.widget.PollView

/**
 * Places a poll or an interest on the video, or edits the one whose uuid it is given. The kind of
 * a new one is the one last picked in the interactions list. Done hands the interaction, drawn as
 * a picture, to the editor; Cancel leaves the video as it was.
 */
class InteractionOnVideoFragment : Fragment(R.layout.fragment_editor_interaction_on_video) {

    /**
     * The binding is built by FragmentBindingFactory and cast to this screen's binding class.
     */
    private val binding by viewBinding { fragment: InteractionOnVideoFragment ->
        FragmentBindingFactory()(fragment) as FragmentEditorInteractionOnVideoBinding
    }

    private val editorViewModel by lazy(LazyThreadSafetyMode.NONE) {
        EditorViewModelProvider(this, null, RequireActivityProvider(this), null, null)() as EditorViewModel
    }

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        InteractionViewModelProvider(this, null, ViewModelOwnerProvider(this), null, null)() as InteractionOnVideoViewModel
    }

    private val appearanceParamsProvider by lazy(LazyThreadSafetyMode.NONE) {
        AppearanceParamsProviderLookup(this, null, null)() as InteractionOnVideoAppearanceParamsProvider
    }

    /**
     * This is set in onViewCreated before any listener is attached, so the Done and animation
     * paths can read it without a null check.
     */
    internal lateinit var interactionOnVideoCallback: InteractionOnVideoCallback
    internal var animationCloseInProgress = false
    internal var applyDrawableAdapter = false
    internal var applyInterestAdapter = false
    internal var topViewsToAnimate: List<View> = emptyList()
    internal var lastWindowInsets: WindowInsets? = null

    /**
     * It is null for a new interaction. It goes to putInteractionEffect as the effect that the new
     * picture belongs to.
     */
    private var editedEffect: ObjectEffect.InteractionEffect? = null
    /**
     * The adapter is made once with the fragment and is only wired to the list when the kind is an
     * interest.
     */
    private val interestsAdapter = SuggestedInterestsAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The uuid argument is null for a new interaction, and findInteractionEffect then gets
        // null.
        editedEffect = editorViewModel.findInteractionEffect(arguments?.getParcelable(ARG_EFFECT_UUID))
        val params = editedEffect?.params
        val type = when (params) {
            is InteractionParams.Poll -> InteractionOnVideoType.POLL
            is InteractionParams.Interest -> InteractionOnVideoType.INTEREST
            // With no edited effect, the kind comes from the last pick. peekContent reads the
            // event without consuming it. With no pick at all, the kind is a poll.
            null -> editorViewModel.interactionTypeSelected.value?.peekContent() ?: InteractionOnVideoType.POLL
        }
        val interactionView = when (type) {
            InteractionOnVideoType.POLL -> PollView(requireContext())
            InteractionOnVideoType.INTEREST -> InterestView(requireContext()).apply { onTextChanged = viewModel::processQuery }
        }
        binding.editorInteractionViewContainer.addView(
            interactionView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )
        interactionOnVideoCallback = interactionView
        // Saved params are given to the view before startEdit, so editing starts from what was
        // placed before. A new interaction keeps the view's defaults.
        params?.let { interactionOnVideoCallback.params = it }
        interactionOnVideoCallback.startEdit()

        // Both flags are true only for interests, so a poll gets neither the appearance pager nor
        // the suggestion row.
        applyDrawableAdapter = type == InteractionOnVideoType.INTEREST
        applyInterestAdapter = type == InteractionOnVideoType.INTEREST
        if (applyDrawableAdapter) {
            val looks = appearanceParamsProvider.provide()
            // The first look is applied at once so the view does not start without one. An empty
            // list leaves the view's own look.
            looks.firstOrNull()?.let { interactionOnVideoCallback.setAppearanceParams(it) }
            binding.editorInteractionDrawableViewPager.adapter = EditorInteractionAppearanceAdapter(looks, COLORS_ON_PAGE)
                .apply { onItemSelected = AppearanceParamsSetter(this@InteractionOnVideoFragment) }
        }
        if (applyInterestAdapter) {
            binding.interactionInterestRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            binding.interactionInterestRecyclerView.adapter = interestsAdapter.apply { onInterestClick = InterestSelectionHandler(this@InteractionOnVideoFragment) }
            // Each result replaces the suggestion row. A failure only shows a toast and keeps the
            // suggestions already shown.
            viewModel.interestsData.observe(viewLifecycleOwner) { result ->
                when (result) {
                    is InterestResult.Success -> interestsAdapter.submitList(result.interests)
                    is InterestResult.Failure -> context?.showTopToast(R.string.interaction_interest_err_loading)
                }
            }
        }

        topViewsToAnimate = listOf(binding.editorInteractionCancelBtn, binding.editorInteractionDoneBtn)
        binding.editorInteractionDoneBtn.setOnClickListener { DoneClickAction(this)() }
        binding.editorInteractionCancelBtn.setOnClickListener { CancelAnimationEndAction(binding, this)() }
        // The insets are returned unchanged, so they still reach the child views. Only the bottom
        // system inset is passed on.
        view.setOnApplyWindowInsetsListener { _, insets ->
            @Suppress("DEPRECATION")
            WindowInsetsApplier(this, insets.systemWindowInsetBottom)(insets)
            insets
        }
        EnterAnimationStartAction(binding, this)()
    }

    /** The pickers keep above the keyboard. */
    internal fun updateBottomMargins(keyboardHeight: Int) {
        // The pager's bottom margin is set to the given height. A height of 0 puts it back at the
        // bottom.
        binding.editorInteractionDrawableViewPager.updateLayoutParams<ViewGroup.MarginLayoutParams> { bottomMargin = keyboardHeight }
    }

    internal fun onDoneClickInternal() {
        // On success, finishEdit runs before the view is drawn, so the bitmap shows the finished
        // state. The bitmap, the params and editedEffect go to the editor, and the screen then
        // closes as Cancel does. On failure, animationCloseInProgress is cleared before the
        // message is handled.
        interactionOnVideoCallback.validate(
            doOnSuccess = {
                interactionOnVideoCallback.finishEdit()
                editorViewModel.putInteractionEffect(
                    (interactionOnVideoCallback as View).toBitmap(),
                    interactionOnVideoCallback.params,
                    editedEffect
                )
                CancelAnimationEndAction(binding, this)()
            },
            doOnFailure = { message ->
                animationCloseInProgress = false
                InvalidInteractionMessageHandler(this, binding)(message)
            }
        )
    }

    /** Shakes the interaction that cannot be placed. */
    internal fun showInteractionViewInvalid() {
        // The view moves along X to 24 px right, then 24 px left, then 12 px right, and back to
        // rest.
        ObjectAnimator.ofFloat(interactionOnVideoCallback as View, View.TRANSLATION_X, 0f, 24f, -24f, 12f, 0f).apply {
            duration = resources.getInteger(R.integer.interaction_invalid_animation_duration).toLong()
        }.start()
    }

    /** The screen goes, and the screen under it leaves its editing state, as after a text. */
    internal fun closeScreen() {
        // A host that does not implement OnTextEffectChangeHandler only sees the screen popped.
        parentFragmentManager.popBackStack()
        (activity as? OnTextEffectChangeHandler)?.onTextEditorDone()
    }

    /**
     * A view not yet laid out has a width or height of 0, and Bitmap.createBitmap throws on a zero
     * size. Such a view is first measured without limits and laid out at its own size. ARGB_8888
     * keeps the transparent parts of the view transparent in the picture.
     */
    private fun View.toBitmap(): Bitmap {
        if (width == 0 || height == 0) {
            measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            layout(0, 0, measuredWidth, measuredHeight)
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
    }

    companion object {
        private const val ARG_EFFECT_UUID = "effectUuid"
        private const val COLORS_ON_PAGE = 5

        /**
         * Passing a null uuid opens the screen for a new interaction of the last picked kind.
         */
        fun newInstance(effectUuid: ParcelUuid?) = InteractionOnVideoFragment().apply {
            arguments = bundleOf(ARG_EFFECT_UUID to effectUuid)
        }
    }
}
