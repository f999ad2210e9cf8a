/*
 * Turns the text typed in the editor's input field into a bitmap and reports it as an added,
 * changed or removed text effect to a handler found at attach time. When the view is created, the
 * fragment caps the input length and asks the shared editor view model to load fonts. It also
 * restores the text, alignment, colors and fill from the effect being edited; the font choice is
 * restored later, once the font list arrives. processText builds appearance params from the
 * current controls and renders the input's visual lines at four times the on-screen size. For an
 * existing effect it also re-centres the box on the old centre before sending the copy. textScale
 * is written during rendering and read when a new effect is reported, so rendering has to come
 * first.
 */
package com.fenriro.sdk.veui.ui.text

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.text.InputFilter
import android.text.TextPaint
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.extractTextLink
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.utils.calculateBitmapSize
import com.fenriro.sdk.core.utils.multipleTextAsBitmap
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ext.toTextSegments
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class TextOnVideoFragment : AbstractTextFragment() {

    companion object {
        const val TAG: String = "TextOnVideoFragment"

        @JvmStatic
        fun newInstance(): TextOnVideoFragment {
            return TextOnVideoFragment()
        }
    }

    /**
     * Scoped to the host activity through Koin's sharedViewModel, so the fonts, config and
     * rendering it provides are shared with the rest of the editor.
     */
    private val editorViewModel by sharedViewModel<EditorViewModel>()

    /**
     * The effect being edited, or null when a new effect is being added. It is read in
     * onViewCreated, in the font restore and in processText, so it must be assigned before the
     * view is created for earlier values to be restored.
     */
    var previousEffect: ObjectEffect.TextEffect? = null

    override val supportsAppearanceParams: Boolean
        get() = true

    /**
     * Ratio of the requested text size to the capped paint size, set in getResultBitmap. For
     * example, an 80 px input gives 320 after the 4x step, which is capped to 256, so the scale is
     * 1.25 and a new effect gets 1.25 / 4 = 0.3125.
     */
    private var textScale = 1f
    private var textChangeHandler: OnTextEffectChangeHandler? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // get handler from parent fragment or host activity
        val parent = parentFragment
        val hostContext = this.context
        // The parent fragment takes precedence over the host context. If neither implements the
        // callback, the handler stays null and every later callback is skipped through the safe
        // calls.
        textChangeHandler = when {
            parent is OnTextEffectChangeHandler -> parent
            hostContext is OnTextEffectChangeHandler -> hostContext
            else -> {
                if (hostContext == null) {
                    SdkLogger.error(this::class.java.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(
                        this::class.java.simpleName,
                        "Can not get OnTextEffectChangeHandler callback"
                    )
                }
                null
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()

        editorViewModel.loadTextFonts(previousEffect)
        initTextParams()

        invalidateState()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeData()
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that no callback reaches the handler once the fragment is detached.
        textChangeHandler = null
    }

    override fun onDone() {
        closeTextFragment()
        textChangeHandler?.onTextEditorDone()
    }

    override fun processText() {
        // A local copy lets the mutable property be smart-cast and keeps it from changing during
        // the method.
        val previousEffect = previousEffect
        val newTextAppearanceParams = createNewTextAppearanceParams()
        val text = newTextAppearanceParams.text

        // Empty text removes an existing effect. For a new effect, nothing is reported at all.
        if (text.isEmpty()) {
            previousEffect?.let { textChangeHandler?.onTextEditorEffectRemoved(it) }
        } else {
            // When extractTextLink finds a link in the input, the view's biggestTextSize is used
            // instead of its current textSize.
            val fontSize = getBinding().editorTextInputText.textSize.let { textSize ->
                if (getBinding().editorTextInputText.text.toString().extractTextLink() != null) getBinding().editorTextInputText.biggestTextSize else textSize
            }
            // 4.0F coefficient applied to text size, paddings and corners radius
            val textSize = fontSize * 4F
            val paddings = getTextBackgroundPadding() * 4F
            val cornersRadius =
                getTextBackgroundRadius(getBinding().editorTextInputText) * 4F

            val bgBitmap = getResultBitmap(
                getBinding().editorTextInputText,
                textSize,
                paddings,
                cornersRadius,
                newTextAppearanceParams,
                previousEffect
            )

            if (previousEffect != null) {
                // text effect has been added, update effect
                val oldCoordinatesParam = previousEffect.coordinatesParams
                val newWidth = bgBitmap.width.toFloat()
                val newHeight = bgBitmap.height.toFloat()

                // Keeps the horizontal centre fixed while the width changes. For example, old x
                // 100 and width 200 with a new width of 300 give x 50, so the centre stays at 200.
                val x = (oldCoordinatesParam.x - (newWidth - oldCoordinatesParam.width) / 2)
                // The allowed width is 80% of the preferred video width, for example 864 for a
                // width of 1080.
                val widthThreshold = editorViewModel.getPreferredVideoSize().width * 0.8f
                // Shrinks only when the re-centred box starts left of zero and is wider than the
                // threshold. The factor makes newWidth * oldScale * scale equal the threshold. For
                // example, a threshold of 864, newWidth 1200 and oldScale 1 give 0.72.
                val scale = if (x < 0 && newWidth != 0f && oldCoordinatesParam.scale != 0f
                    && newWidth > widthThreshold
                ) {
                    1f * widthThreshold / (newWidth * oldCoordinatesParam.scale)
                } else {
                    1F
                }
                // The vertical position is re-centred the same way as x, and rotation is kept from
                // the old effect.
                val newCoordinatesParams = ObjectEffectCoordinatesParams(
                    x,
                    oldCoordinatesParam.y - (newHeight - oldCoordinatesParam.height) / 2,
                    newWidth,
                    newHeight,
                    oldCoordinatesParam.scale * scale,
                    oldCoordinatesParam.rotation
                )

                val updatedEffect = previousEffect.copy(
                    coordinatesParams = newCoordinatesParams,
                    appearanceParams = newTextAppearanceParams,
                    bitmap = bgBitmap
                )
                textChangeHandler?.onTextEditorEffectChanged(updatedEffect)
            } else {
                // The scale textScale / 4 undoes both the 4x enlargement and the 256 cap, so the
                // new effect appears at the on-screen text size.
                textChangeHandler?.onTextEditorEffectAdded(
                    bgBitmap,
                    newTextAppearanceParams,
                    textScale / 4f
                )
            }
        }
    }

    private fun initView() {
        // A value of -1 means no limit. The length filter is appended to the existing filters, so
        // earlier filters stay in force.
        with(editorViewModel.editorConfig.textOnVideoMaxSymbols) {
            if (this != -1) {
                val maxSymbols = this
                with(getBinding().editorTextInputText) {
                    filters = filters + InputFilter.LengthFilter(maxSymbols)
                }
            }
        }
    }

    private fun initTextParams() {
        val binding = getBinding()

        // if editor was opened for adding new effect and kit has default bg setting applied
        if (previousEffect == null && editorViewModel.editorConfig.isTextBackgroundColorAppliedByDefault) {
            binding.editorTextActionsView.isTextFillBackground = true
        }

        previousEffect?.let { effect ->
            effect.appearanceParams?.let { appearanceParams ->
                val link = appearanceParams.link
                // When a link was found, link holds the full typed input, so it is restored in
                // place of the extracted text.
                val prevText = link ?: appearanceParams.text

                binding.editorTextInputText.setText(prevText)
                // Puts the cursor at the end of the restored text.
                binding.editorTextInputText.setSelection(prevText.length)

                //if previous effect has a text style applied,
                // then we don't support prev params for changing with text params view
                if (appearanceParams.textStyleId != TextStyleType.None.id) {
                    binding.editorTextActionsView.setSupportsSettingParams(false)
                    toggleTypefaceContainer(true)
                    // Returning here skips the restore of alignment, colors and fill for styled
                    // effects.
                    return
                }

                binding.editorTextActionsView.currentTextAlignment =
                    TextOnVideoAlignment.findByIndex(
                        appearanceParams.alignmentType
                    )

                setCurrentForegroundTextColorRes(appearanceParams.foregroundColorRes)
                setCurrentBackgroundTextColorRes(appearanceParams.backgroundColorRes)
                binding.editorTextActionsView.isTextFillBackground = appearanceParams.isTextFillBackground
            }
        }
    }

    private fun observeData() {
        // The font restore runs in the submitList commit callback, so it acts on the list once the
        // adapter has taken it.
        editorViewModel.textFontsData.nonNull().observe(viewLifecycleOwner) {
            getTypefaceAdapter().submitList(it) {
                if (it.isNotEmpty()) {
                    val appearanceParams = previousEffect?.appearanceParams
                    val typefaceName = appearanceParams?.textFontName ?: ""
                    // A case-insensitive name match takes precedence, with the first font as the
                    // fallback. Without a saved name, the saved index is clamped, so index 7 with
                    // 5 fonts selects index 4.
                    if (typefaceName.isNotEmpty()) {
                        val restoredTypeface =
                            it.find { typeface ->
                                typeface.name.contentEquals(
                                    typefaceName,
                                    ignoreCase = true
                                )
                            }
                        applySelectedTypeface(restoredTypeface ?: it[0])
                    } else {
                        val typefaceIndex = previousEffect?.appearanceParams?.typefaceIndex ?: 0
                        applySelectedTypeface(it[typefaceIndex.coerceIn(0, it.lastIndex)])
                    }
                }
                // Runs even when the font list is empty.
                scrollFontsToCurrentPosition()
            }
        }
    }

    private fun createNewTextAppearanceParams(): TextOnVideoAppearanceParams {
        val input = getText()
        // If the input contains a link, text becomes the extracted part and link holds the whole
        // input; otherwise link is null.
        val link = input.extractTextLink()
        val text = link ?: input
        val alignmentType = getBinding().editorTextActionsView.run { currentTextAlignment.index }
        val foregroundColor = getCurrentForegroundTextColorRes()
        val backgroundColor = getCurrentBackgroundTextColorRes()
        val typefaceIndex = getTypefaceAdapter().checkedTypefaceIndex
        val isTextFillBackground =
            getBinding().editorTextActionsView.run { isTextFillBackground }
        val typefaceName = getTypefaceAdapter().getCurrentFontName()
        val fullTextWithLink = if (link == null) null else input
        // New effects get no style; an edited effect keeps its style id.
        val textStyleId = previousEffect?.appearanceParams?.textStyleId ?: TextStyleType.None.id

        return TextOnVideoAppearanceParams(
            text = text,
            link = fullTextWithLink,
            alignmentType = alignmentType,
            textFontSize = 0f,
            textSegments = intArrayOf(),
            foregroundColorRes = foregroundColor,
            backgroundColorRes = backgroundColor,
            typefaceIndex = typefaceIndex,
            isTextFillBackground = isTextFillBackground,
            textFontName = typefaceName,
            false,
            textStyleId = textStyleId
        )
    }

    private fun getResultBitmap(
        view: EditText,
        textSize: Float,
        textBackgroundPadding: Float,
        textBackgroundRadius: Float,
        textOnVideoAppearanceParams: TextOnVideoAppearanceParams,
        textEffect: ObjectEffect.TextEffect?
    ): Bitmap {
        // One entry per visual line of the input's layout, with newlines removed, so the bitmap
        // wraps the same way as the on-screen field.
        val lines = ArrayList<String>()

        val textLayout = view.layout
        val text = view.text.toString().extractTextLink()
        val lineCount = view.lineCount
        for (i in 0 until lineCount) {
            val startOffset = textLayout.getLineStart(i)
            val endOffset = textLayout.getLineEnd(i)

            view.text?.subSequence(startOffset, endOffset)?.toString()?.replace(
                "\n",
                ""
            )?.let { lines.add(it) }
        }
        // For example, a text size of 200 stays 200 with textScale 1, while 400 becomes 256 with
        // textScale 1.5625.
        val maxTextSize = minOf(textSize, 256F) // cap paint text size
        textScale = textSize / maxTextSize
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            this.textSize = maxTextSize
            color = getBinding().editorTextInputText.currentTextColor
            typeface = getBinding().editorTextInputText.typeface
        }

        // These values are written into the params object passed in, so the caller sees them.
        textOnVideoAppearanceParams.textFontSize = textSize
        textOnVideoAppearanceParams.textSegments = lines.toTextSegments()

        val textBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(this@TextOnVideoFragment.requireContext(), getCurrentBackgroundTextColorRes())
        }
        // Padding and radius are divided by textScale so that they stay in proportion to the
        // capped paint size.
        val backgroundPaddings = textBackgroundPadding / textScale

        // A styled existing effect is measured from the lines and padding and rendered by the view
        // model from the full input text. Every other case is drawn line by line with the chosen
        // paints, fill, gravity and the extracted link.
        return if (textEffect != null && textEffect.appearanceParams.textStyleId != TextStyleType.None.id) {
            val (textWidth, textHeight) = calculateBitmapSize(
                textPaint = textPaint,
                padding = backgroundPaddings,
                iconSpace = 0,
                targetTextLines = lines
            )

            editorViewModel.renderTextBitmapWithStyle(
                width = textWidth.toInt(),
                height = textHeight.toInt(),
                text = view.text.toString(),
                fontName = getTypefaceAdapter().getCurrentFontName(),
                textEffect = textEffect,
            )
        } else {
            requireContext().multipleTextAsBitmap(
                text = lines,
                link = text,
                textPaint = textPaint,
                backgroundPaint = textBgPaint,
                isTextFillBackground = getBinding().editorTextActionsView.isTextFillBackground,
                gravity = getBinding().editorTextActionsView.run { currentTextAlignment.value },
                padding = backgroundPaddings,
                radius = textBackgroundRadius / textScale
            )
        }
    }

}
