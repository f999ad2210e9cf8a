/*
 * Builds the two-answer poll card: a question field plus positive and negative answer fields whose
 * text is painted with diagonal colour gradients over a shadowed background. Watchers, background
 * and gradients are created lazily on first attach and installed in onAttachedToWindow. The
 * watchers are removed again in onDetachedFromWindow, so they only react while the view is
 * attached. Params move text in and out of the three fields without trimming. Validation always
 * succeeds, and finishEdit fills any empty answer with its hint text before ending editing.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewInteractionPollBinding
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InteractionRole
import com.fenriro.sdk.veui.ext.createInteractionShadowDrawable
import com.fenriro.sdk.veui.ext.finishEdit
import com.fenriro.sdk.veui.ext.startEdit
import com.fenriro.sdk.veui.ext.withRotation
import com.fenriro.sdk.veui.ui.LimitTextWatcher
import com.fenriro.sdk.veui.ui.interaction.OnInteractionReadyListener

class PollView @JvmOverloads constructor(
	context: Context,
	attributeSet: AttributeSet? = null,
	defStyleAttrs: Int = 0,
) : ConstraintLayout(context, attributeSet, defStyleAttrs), InteractionOnVideoCallback {

	companion object {
		/**
		 * Passed to withRotation for the text gradients of both answer fields.
		 */
		private const val TEXT_GRADIENT_ROTATION_DEGREE = 45f
	}

	override var userRole = InteractionRole.AUTHOR

	private val binding = ViewInteractionPollBinding.inflate(LayoutInflater.from(context), this, true)

	/**
	 * NONE skips locking, so these lazies must first be touched on the UI thread, where attach and
	 * detach run. The instance is kept, so removeTextChangedListener on detach takes off exactly
	 * the watcher that attach added.
	 */
	private val questionWatcher by lazy(LazyThreadSafetyMode.NONE) {
		LimitTextWatcher(binding.pollQuestionView, resources.getInteger(R.integer.interaction_question_lines_limit))
	}

	private val positiveWatcher by lazy(LazyThreadSafetyMode.NONE) {
		PollAnswerTextWatcher(binding.pollPositiveEditView)
	}

	private val negativeWatcher by lazy(LazyThreadSafetyMode.NONE) {
		PollAnswerTextWatcher(binding.pollNegativeEditView)
	}

	/**
	 * Built from the positive field but set as the background of both answers, so the two fields
	 * share one drawable instance.
	 */
	private val answerBg by lazy(LazyThreadSafetyMode.NONE) {
		binding.pollPositiveEditView.createInteractionShadowDrawable(
			R.color.white,
			R.dimen.interaction_poll_answer_corner_radius,
			R.color.shadow,
			R.dimen.interaction_poll_answer_elevation,
			Gravity.CENTER
		)
	}

	// The answer view is measured up front so the gradient spans its final size
	private val positiveGradient by lazy(LazyThreadSafetyMode.NONE) {
		binding.pollPositiveEditView.measure(
			MeasureSpec.makeMeasureSpec(context.resources.getDimensionPixelSize(R.dimen.interaction_poll_answer_width), MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(context.resources.getDimensionPixelSize(R.dimen.interaction_poll_answer_height), MeasureSpec.EXACTLY)
		)
		// The gradient runs corner to corner, from (0,0) to the measured size, e.g. a 300x120 px
		// answer gives a line ending at (300,120). CLAMP keeps the end colours beyond the two
		// stops.
		LinearGradient(
			0f,
			0f,
			binding.pollPositiveEditView.measuredWidth.toFloat(),
			binding.pollPositiveEditView.measuredHeight.toFloat(),
			intArrayOf(
				ContextCompat.getColor(context, R.color.interaction_poll_positive_text_color_start),
				ContextCompat.getColor(context, R.color.interaction_poll_positive_text_color_end)
			),
			floatArrayOf(0f, 1f),
			Shader.TileMode.CLAMP
		)
	}

	private val negativeGradient by lazy(LazyThreadSafetyMode.NONE) {
		// Uses the same exact measure specs as the positive answer, so both gradients span the
		// same size.
		binding.pollNegativeEditView.measure(
			MeasureSpec.makeMeasureSpec(context.resources.getDimensionPixelSize(R.dimen.interaction_poll_answer_width), MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(context.resources.getDimensionPixelSize(R.dimen.interaction_poll_answer_height), MeasureSpec.EXACTLY)
		)
		LinearGradient(
			0f,
			0f,
			binding.pollNegativeEditView.measuredWidth.toFloat(),
			binding.pollNegativeEditView.measuredHeight.toFloat(),
			intArrayOf(
				ContextCompat.getColor(context, R.color.interaction_poll_negative_text_color_start),
				ContextCompat.getColor(context, R.color.interactions_poll_negative_text_color_end)
			),
			floatArrayOf(0f, 1f),
			Shader.TileMode.CLAMP
		)
	}

	override var params: InteractionParams
		get() = InteractionParams.Poll(
			question = binding.pollQuestionView.text.toString(),
			positiveAnswer = binding.pollPositiveEditView.text.toString(),
			negativeAnswer = binding.pollNegativeEditView.text.toString()
		)
		set(value) {
			// Params of any other interaction type are ignored.
			if (value is InteractionParams.Poll) {
				setupViewWithParams(value)
			}
		}

	override fun onAttachedToWindow() {
		with(binding) {
			super.onAttachedToWindow()
			pollQuestionView.addTextChangedListener(questionWatcher)
			pollPositiveEditView.addTextChangedListener(positiveWatcher)
			pollPositiveEditView.background = answerBg
			// Setting the shader on the field's paint draws the answer text itself in the
			// gradient, passed through withRotation at 45 degrees.
			pollPositiveEditView.paint.shader = positiveGradient.withRotation(TEXT_GRADIENT_ROTATION_DEGREE)
			pollNegativeEditView.addTextChangedListener(negativeWatcher)
			pollNegativeEditView.background = answerBg
			pollNegativeEditView.paint.shader = negativeGradient.withRotation(TEXT_GRADIENT_ROTATION_DEGREE)
		}
	}

	override fun onDetachedFromWindow() {
		with(binding) {
			super.onDetachedFromWindow()
			pollQuestionView.removeTextChangedListener(questionWatcher)
			pollPositiveEditView.removeTextChangedListener(positiveWatcher)
			pollNegativeEditView.removeTextChangedListener(negativeWatcher)
		}
	}

	private fun setupViewWithParams(params: InteractionParams.Poll) {
		with(binding) {
			// An empty field leaves the current text alone, e.g. Poll("", "Yes", "") changes only
			// the positive answer.
			if (params.question.isNotEmpty()) {
				pollQuestionView.setText(params.question)
			}
			if (params.positiveAnswer.isNotEmpty()) {
				pollPositiveEditView.apply {
					setText(params.positiveAnswer)
					applyTextSize(this, params.positiveAnswer)
				}
			}
			if (params.negativeAnswer.isNotEmpty()) {
				pollNegativeEditView.apply {
					setText(params.negativeAnswer)
					applyTextSize(this, params.negativeAnswer)
				}
			}
		}
	}

	/**
	 * Accepts every state, including an empty question. Empty answers are filled with hints in
	 * finishEdit instead.
	 */
	override fun validate(doOnSuccess: () -> Unit, doOnFailure: (errorMessage: String) -> Unit) = doOnSuccess()

	override fun startEdit() {
		with(binding) {
			pollPositiveEditView.startEdit()
			pollNegativeEditView.startEdit()
			pollQuestionView.startEdit()
		}
	}

	override fun finishEdit() {
		with(binding) {
			// Empty answers get their hint strings before editing ends, so params read afterwards
			// return the hint text rather than an empty answer. The question gets no such default.
			if (pollPositiveEditView.text.isNullOrEmpty()) {
				pollPositiveEditView.setText(context.getString(R.string.interaction_poll_positive_hint))
			}
			if (pollNegativeEditView.text.isNullOrEmpty()) {
				pollNegativeEditView.setText(context.getString(R.string.interaction_poll_negative_hint))
			}
			pollQuestionView.finishEdit()
			pollPositiveEditView.finishEdit()
			pollNegativeEditView.finishEdit()
		}
	}

	override fun setOnInteractionReadyListener(listener: OnInteractionReadyListener) {}
}
