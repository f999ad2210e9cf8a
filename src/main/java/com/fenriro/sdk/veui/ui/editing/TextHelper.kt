/*
 * Keeps the editor's text-on-video styling (selected color, typeface, fill background, alignment)
 * and turns it into bitmaps and text or caption effects for EffectsManager. prepare() fills the
 * color and typeface LiveData lists and checks the first entry of each. The select and change
 * methods then update those lists or the private fields, and postCurrentEditorTextViewState
 * rebuilds textViewStyleData from them. createNewTextAppearanceParams and getResultBitmap read
 * textViewStyleData with !!, so a style must have been posted before addOrUpdateTextEffect runs.
 * Captions take their own path: the public createCaption builds a new caption from CaptionsData
 * with default styling, and the updateCaption methods re-render existing captions from a
 * CaptionsStyle.
 */
package com.fenriro.sdk.veui.ui.editing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.os.ParcelUuid
import android.text.TextPaint
import android.util.Size
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.extractTextLink
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.core.ui.widget.AutoSizeEditText
import com.fenriro.sdk.core.utils.multipleTextAsBitmap
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.getCenterEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.ext.splitLongText
import com.fenriro.sdk.veui.ext.toTextSegments
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import com.fenriro.sdk.veui.ui.captions.data.CaptionsStyle

/**
 * Two TextOnVideoColorProvider parameters are kept. colorProvider is read only for the default
 * foreground color of new captions, while textOnVideoColorProvider supplies the color list and the
 * findColorResource lookups.
 */
internal class TextHelper(
    private val context: Context,
    private val videoPlayerHelper: VideoPlayerStateHelper,
    private val timelineManager: TimelineManager,
    private val textOnVideoColorProvider: TextOnVideoColorProvider,
    private val typefaceProvider: TextOnVideoTypefaceProvider,
    private val editorConfig: EditorConfig,
    private val colorProvider: TextOnVideoColorProvider,
    private val textStyles: TextStyles,
    private val textRenderManager: TextRenderManager,
    private val effectsManager: EffectsManager
) {
    /**
     * The color fields hold the resolved foreground and background pair from
     * getCurrentTextColorRes, not the raw color the user picked.
     */
    data class EditorTextViewStyle(
        val alignment: TextOnVideoAlignment,
        val typeface: Typeface,
        val isFillBackground: Boolean,
        @ColorRes val currentForegroundTextColorRes: Int,
        @ColorRes val currentBackgroundTextColorRes: Int
    )

    /**
     * The two selected indices are positions in typefacesData and colorsData.
     */
    data class TextActionsViewState(
        val alignment: TextOnVideoAlignment,
        val isFillBackground: Boolean,
        val selectedTypefaceIndex: Int,
        val selectedColorIndex: Int
    )

    data class TextToEdit(val text: String, val textActionsViewState: TextActionsViewState)

    companion object {
        /**
         * Paint size used for all caption bitmaps drawn without a text style, and stored as the
         * font size of new captions.
         */
        private const val DEFAULT_TEXT_SIZE = 80F
    }

    /**
     * Public and set from outside. When non-null, addOrUpdateTextEffect edits or removes that
     * effect. When null, it adds a new one.
     */
    var previousTextEffect: ObjectEffect.TextEffect? = null

    /**
     * fillBackground and textAlign are read only by postCurrentEditorTextViewState. textScale is
     * written by getResultBitmap and read when a new text effect's width is computed.
     */
    private var fillBackground: Boolean = false
    private var textAlign = TextOnVideoAlignment.DEFAULT
    private var textScale = 1F

    private val _colorsData = MutableLiveData<List<CheckableData<Int>>>()
    val colorsData: LiveData<List<CheckableData<Int>>>
        get() = _colorsData

    private val _typefacesData = MutableLiveData<List<CheckableData<TextOnVideoTypeface>>>()
    val typefacesData: LiveData<List<CheckableData<TextOnVideoTypeface>>>
        get() = _typefacesData

    private val _textViewStyleData = MutableLiveData<EditorTextViewStyle>()
    val textViewStyleData: LiveData<EditorTextViewStyle>
        get() = _textViewStyleData

    /**
     * NONE leaves the first access unsynchronized, so this list must be read from one thread. The
     * caption paths look fonts up by name with first, which throws NoSuchElementException for an
     * unknown name.
     */
    private val fonts: List<TextOnVideoTypeface> by lazy(LazyThreadSafetyMode.NONE) {
        typefaceProvider.textOnVideoTypefaceResources
    }

    /**
     * Order matters on a first call. Selecting the first color posts nothing because no typeface
     * is checked yet. Selecting the first typeface afterwards finds both checked and posts the
     * first style. If either provider list is empty, no style is posted.
     */
    fun prepare() {
        _colorsData.value = textOnVideoColorProvider.textColorResourcesList.map {
            CheckableData(it, false)
        }
        _colorsData.value?.firstOrNull()?.data?.run(::selectTextColor)

        _typefacesData.value = typefaceProvider.textOnVideoTypefaceResources.map {
            CheckableData(it, false)
        }
        _typefacesData.value?.firstOrNull()?.data?.run(::selectTypeface)
    }

    /**
     * Every caption is re-rendered with the same style before the whole list goes to
     * EffectsManager in one call.
     */
    fun updateCaptions(effects: List<ObjectEffect.TextEffect>, style: CaptionsStyle) {
        val updatedCaptions = effects.map { createCaption(it, style) }
        effectsManager.updateCaptions(updatedCaptions)
    }

    fun updateCaption(effect: ObjectEffect.TextEffect, style: CaptionsStyle) {
        val updatedCaption = createCaption(effect, style)
        // Set at once: a caption updated next reads the content this one leaves.
        effectsManager.updateEffect(updatedCaption, immediately = true)
    }

    /**
     * When EffectsManager returns null for this data, nothing is re-rendered.
     */
    fun updateCaption(data: CaptionsData, value: String, style: CaptionsStyle) {
        effectsManager.updateCaption(data, value)?.let { updatedCaption ->
            updateCaption(updatedCaption, style)
        }
    }

    /**
     * Rebuilds the caption's bitmap and appearance for a new style. Its position is kept, but
     * width and height are replaced with the new bitmap's size.
     */
    private fun createCaption(
        captionEffect: ObjectEffect.TextEffect,
        captionsStyle: CaptionsStyle
    ): ObjectEffect.TextEffect {
        val (foregroundTextColorRes, backgroundTextColorRes) = getCurrentTextColorRes(
            captionsStyle.isTextFillBackground,
            captionsStyle.selectedColorRes
        )
        val oldAppearance = captionEffect.appearanceParams
        // A non-None text style renders through TextRenderManager at the old bitmap's size.
        // Otherwise the split text is drawn with paints at DEFAULT_TEXT_SIZE, so the result size
        // follows the text.
        val resultBitmap = if (captionsStyle.textStyleId != TextStyleType.None.id) {
            createCaptionsBitmapWithTextStyle(
                captionEffect.appearanceParams.text,
                captionsStyle.textStyleId,
                captionsStyle.alignment,
                fonts.first { it.name == captionsStyle.typefaceName },
                captionEffect.bitmap.height,
                captionEffect.bitmap.width,
            )
        } else {
            createCaptionsBitmap(
                text = splitLongText(captionEffect.appearanceParams.text),
                textSize = DEFAULT_TEXT_SIZE,
                alignment = captionsStyle.alignment,
                typeFaceName = captionsStyle.typefaceName,
                isTextFillBackground = captionsStyle.isTextFillBackground,
                currentForegroundTextColorRes = foregroundTextColorRes,
                currentBackgroundTextColorRes = backgroundTextColorRes,
            )
        }

        return captionEffect.copy(
            coordinatesParams = captionEffect.coordinatesParams.copy(
                width = resultBitmap.width.toFloat(),
                height = resultBitmap.height.toFloat()
            ),
            appearanceParams = oldAppearance.copy(
                alignmentType = captionsStyle.alignment.index,
                isTextFillBackground = captionsStyle.isTextFillBackground,
                textFontName = captionsStyle.typefaceName,
                backgroundColorRes = backgroundTextColorRes,
                foregroundColorRes = foregroundTextColorRes,
                textStyleId = captionsStyle.textStyleId,
                typefaceIndex = fonts.indexOfFirst { it.name == captionsStyle.typefaceName }
            ),
            bitmap = resultBitmap
        )
    }

    /**
     * Builds a fresh caption effect with default styling. It gets the first font, default
     * alignment, the configured fill setting and the default foreground color. The timeline index
     * comes from the current effects list.
     */
    fun createCaption(data: CaptionsData, preferredVideoSize: Size): ObjectEffect.TextEffect {
        val timelineIndex = timelineManager.calculateCaptionsTimelineIndex(
            effectsManager.getEffects(true)
        )
        val isTextFillBackground = editorConfig.isTextBackgroundColorAppliedByDefault
        val defaultForegroundColorResource = colorProvider.defaultForegroundColorResource
        val (foregroundTextColor, backgroundTextColor) = getCurrentTextColorRes(
            isTextFillBackground,
            defaultForegroundColorResource
        )
        // Typeface index 0 matches fonts.first(), whose name is also passed. The segments come
        // from the same split text that the bitmap below draws.
        val styleParams = TextOnVideoAppearanceParams(
            data.text,
            null,
            TextOnVideoAlignment.DEFAULT.index,
            DEFAULT_TEXT_SIZE,
            splitLongText(data.text).toTextSegments(),
            foregroundTextColor,
            backgroundTextColor,
            0,
            isTextFillBackground,
            fonts.first().name,
            true,
            TextStyleType.None.id
        )
        // Drawn with exactly the defaults stored in styleParams, so the effect's appearance and
        // bitmap agree.
        val backgroundBitmap = createCaptionsBitmap(
            splitLongText(data.text),
            DEFAULT_TEXT_SIZE,
            TextOnVideoAlignment.DEFAULT,
            fonts.first().name,
            isTextFillBackground,
            foregroundTextColor,
            backgroundTextColor
        )

        // Duration is endTime minus startTime, for example 2000 and 5000 give 3000. The position
        // is centered on the preferred video size using the bitmap's dimensions at scale 1.
        return ObjectEffect.TextEffect(
            ParcelUuid(data.uuid),
            data.startTime,
            data.endTime - data.startTime,
            timelineIndex,
            getCenterEffectCoordinatesParams(
                0f, 0f,
                backgroundBitmap.width,
                backgroundBitmap.height,
                preferredVideoSize,
                1F
            ),
            0L,
            styleParams,
            backgroundBitmap,
            true
        )
    }

    /**
     * Checks the typeface and color stored on the effect and returns their indices for the text
     * actions UI.
     */
    fun calculateTextActionsViewState(effect: ObjectEffect.TextEffect): TextActionsViewState {
        _typefacesData.value = _typefacesData.value?.map {
            it.copy(checked = it.data.name == effect.appearanceParams.textFontName)
        }
        // This reverses getCurrentTextColorRes. With fill on, the picked color was stored as the
        // background, so it is read back from there. With fill off, it is read from the
        // foreground.
        val selectedColor = if (effect.appearanceParams.isTextFillBackground) {
            effect.appearanceParams.backgroundColorRes
        } else {
            effect.appearanceParams.foregroundColorRes
        }
        _colorsData.value = _colorsData.value?.map { it.copy(checked = it.data == selectedColor) }

        return TextActionsViewState(
            alignment = TextOnVideoAlignment.findByIndex(effect.appearanceParams.alignmentType),
            isFillBackground = effect.appearanceParams.isTextFillBackground,
            selectedTypefaceIndex = _typefacesData.value?.indexOfFirst { it.checked } ?: 0,
            selectedColorIndex = _colorsData.value?.indexOfFirst { it.checked } ?: 0
        )
    }

    /**
     * Posts a style taken straight from the effect, falling back to the provider's first typeface
     * when the font name is not found. fillBackground and textAlign are not changed here, so a
     * later select or change call posts with those fields again.
     */
    fun updateCurrentEditorTextViewState(effect: ObjectEffect.TextEffect) {
        val typeface = _typefacesData.value
            ?.firstOrNull { it.data.name == effect.appearanceParams.textFontName }
            ?.data?.typeface ?: typefaceProvider.textOnVideoTypefaceResources.first().typeface

        _textViewStyleData.value = EditorTextViewStyle(
            TextOnVideoAlignment.findByIndex(effect.appearanceParams.alignmentType),
            typeface,
            effect.appearanceParams.isTextFillBackground,
            effect.appearanceParams.foregroundColorRes,
            effect.appearanceParams.backgroundColorRes
        )
    }

    /**
     * Each select call below posts a style. The fields are reset first so that the posted style
     * uses the defaults.
     */
    fun setDefaultTextStyle() {
        fillBackground = false
        textAlign = TextOnVideoAlignment.DEFAULT
        _colorsData.value?.firstOrNull()?.data?.run(::selectTextColor)
        _typefacesData.value?.firstOrNull()?.data?.run(::selectTypeface)
    }

    /**
     * A color that is not in the list leaves every entry unchecked. The post then returns early
     * and textViewStyleData keeps its old value.
     */
    fun selectTextColor(@ColorRes color: Int) {
        _colorsData.value = _colorsData.value?.map { it.copy(checked = it.data == color) }
        postCurrentEditorTextViewState()
    }

    /**
     * Entries match by TextOnVideoTypeface equality, not by name.
     */
    fun selectTypeface(textOnVideoTypeface: TextOnVideoTypeface) {
        _typefacesData.value = _typefacesData.value?.map { it.copy(checked = it.data == textOnVideoTypeface) }
        postCurrentEditorTextViewState()
    }

    fun changeFillBackground(isFill: Boolean) {
        fillBackground = isFill
        postCurrentEditorTextViewState()
    }

    fun changeTextAlign(currentTextAlignment: TextOnVideoAlignment) {
        textAlign = currentTextAlignment
        postCurrentEditorTextViewState()
    }

    /**
     * Turns the editor's text into a text effect. Empty text removes the selected effect when one
     * is being edited and returns null. Otherwise the bitmap is rendered at four times the editor
     * size. An existing effect keeps its center, and a new one is placed at the player position.
     * Returns null when no play range can be made.
     */
    fun addOrUpdateTextEffect(
        autoSizeEditText: AutoSizeEditText,
        value: String,
        bgHorizontalPadding: Float,
        bgVerticalPadding: Float,
        preferredVideoSize: Size
    ): ObjectEffect.TextEffect? {
        val newTextStyleParams = createNewTextAppearanceParams(value)
        //For text with link biggestTextSize is used instead of textSize
        val actualTextSize = if (autoSizeEditText.text.toString().extractTextLink() == null) {
            autoSizeEditText.textSize
        } else {
            autoSizeEditText.biggestTextSize
        }
        val oldEffect = previousTextEffect
        // Tests the stored text, which is the extracted link when there is one.
        if (newTextStyleParams.text.isEmpty()) {
            if (oldEffect != null) effectsManager.removeSelectedEffect()
            return null
        }
        // The size and both paddings are multiplied by 4, so the bitmap is drawn at four times the
        // on-screen editor size.
        return getResultBitmap(
            autoSizeEditText,
            actualTextSize * 4F,
            bgHorizontalPadding * 4F,
            bgVerticalPadding * 4F,
            newTextStyleParams
        ).let { resultBitmap ->
            if (oldEffect != null) {
                val oldCoords = oldEffect.coordinatesParams
                val newWidth = resultBitmap.width.toFloat()
                val newHeight = resultBitmap.height.toFloat()
                // Keeps the horizontal center fixed. For example, old x 100 and width 200 with a
                // new width of 300 give x 50, and the center stays at 200.
                val newX = oldCoords.x - (newWidth - oldCoords.width) / 2

                val maxAllowedWidthInPxs = preferredVideoSize.width * 0.8f
                // Shrinks only when the grown text runs off the left edge and is wider than 80% of
                // the video. For example, a video 1000 wide allows 800, and a new width of 1200 at
                // old scale 1 gives 800 / 1200 = 0.667, which draws it 800 wide. The zero checks
                // keep the division defined.
                val newScale = when {
                    newX < 0f && newWidth != 0f && oldCoords.scale != 0F && newWidth > maxAllowedWidthInPxs -> {
                        maxAllowedWidthInPxs * 1f / (oldCoords.scale * newWidth)
                    }
                    else -> 1f
                }

                ObjectEffectCoordinatesParams(
                    newX,
                    oldCoords.y - (newHeight - oldCoords.height) / 2,
                    newWidth,
                    newHeight,
                    oldCoords.scale * newScale,
                    oldCoords.rotation
                ).let {
                    // Updated without the immediate flag, unlike updateCaption.
                    oldEffect.copy(
                        coordinatesParams = it,
                        appearanceParams = newTextStyleParams,
                        bitmap = resultBitmap
                    ).also { effect ->
                        effectsManager.updateEffect(effect)
                    }
                }
            } else {
                // textScale was just set by getResultBitmap. For example, a size of 400 is capped
                // to 256, giving textScale 1.5625 and a width of about 0.39.
                val textWidth = textScale * 0.25f

                val currentPosition = videoPlayerHelper.positionFlow.value
                // When no play range params can be created, nothing is added and null is returned.
                return timelineManager.createPlayRangeParams(
                    Effect("Text", 2009),
                    currentPosition,
                    null,
                    (previousTextEffect as TimedEffect?)
                )?.let { playRangeParams ->
                    effectsManager.addText(
                        playRangeParams,
                        resultBitmap,
                        newTextStyleParams,
                        textWidth,
                        preferredVideoSize
                    )
                }
            }
        }
    }

    /**
     * Draws caption lines with paints built from color resources and the font found by name. 15F
     * fills the two slots that getResultBitmap fills with padding and radius, and no link text is
     * passed.
     */
    private fun createCaptionsBitmap(
        text: List<String>,
        textSize: Float,
        alignment: TextOnVideoAlignment,
        typeFaceName: String,
        isTextFillBackground: Boolean,
        @ColorRes currentForegroundTextColorRes: Int,
        @ColorRes currentBackgroundTextColorRes: Int
    ): Bitmap {
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            this.textSize = textSize
            color = ContextCompat.getColor(context, currentForegroundTextColorRes)
            typeface = fonts.first { typeface -> typeface.name == typeFaceName }.typeface
        }
        val textBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, currentBackgroundTextColorRes)
        }
        return context.multipleTextAsBitmap(
            text,
            null,
            textPaint,
            textBgPaint,
            isTextFillBackground,
            alignment.value,
            15F,
            15F
        )
    }

    /**
     * Take actual editor text line by line and form final result bitmap
     */
    private fun getResultBitmap(
        view: EditText,
        textSize: Float,
        textBackgroundPadding: Float,
        textBackgroundRadius: Float,
        textOnVideoAppearanceParams: TextOnVideoAppearanceParams,
    ): Bitmap {
        // Each visual line of the editor layout becomes one segment, so the bitmap keeps the
        // editor's wrapping. getLineEnd includes a line's trailing newline, which is stripped.
        val textSegments = ArrayList<String>()

        val layout = view.layout
        val textLink = view.text.toString().extractTextLink()
        for (lineNum in 0 until view.lineCount) {
            val start = layout.getLineStart(lineNum)
            val end = layout.getLineEnd(lineNum)
            view.text?.run {
                textSegments.add(subSequence(start, end).toString().replace("\n", ""))
            }
        }

        // Throws when no style has been posted yet.
        val textStyle = textViewStyleData.value!!
        //Cap the paint text size and keep the ratio in textScale
        val uiTextSize = minOf(textSize, 256F)
        // For example, a size of 320 is capped to 256, which gives textScale 1.25. Padding and
        // radius are divided by it below so they stay in proportion to the capped paint.
        textScale = textSize / uiTextSize
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            this.textSize = uiTextSize
            color = ContextCompat.getColor(context, textStyle.currentForegroundTextColorRes)
            typeface = textStyle.typeface
        }

        // Mutates the caller's params. The zero size and empty segments set in
        // createNewTextAppearanceParams are replaced here with the uncapped size and the real
        // lines.
        textOnVideoAppearanceParams.textFontSize = textSize
        textOnVideoAppearanceParams.textSegments = textSegments.toTextSegments()
        val textBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, textStyle.currentBackgroundTextColorRes)
        }

        return context.multipleTextAsBitmap(
            textSegments,
            textLink,
            textPaint,
            textBgPaint,
            textStyle.isFillBackground,
            textStyle.alignment.value,
            textBackgroundPadding / textScale,
            textBackgroundRadius / textScale
        )
    }

    /**
     * With a link in the text, the link becomes the stored text and the full text goes in the
     * second slot. Without one, the text is stored and the second slot is null. Font size and
     * segments are left empty for getResultBitmap to fill.
     */
    private fun createNewTextAppearanceParams(text: String): TextOnVideoAppearanceParams {
        val textLink = text.extractTextLink()
        val textStyle = textViewStyleData.value!!
        // The index is found by typeface equality with the posted style, not by the checked flag.
        val typefaceIndex = _typefacesData.value
            ?.indexOfFirst { it.data.typeface == textStyle.typeface } ?: 0
        return TextOnVideoAppearanceParams(
            textLink ?: text,
            if (textLink == null) null else text,
            textStyle.alignment.index,
            0F,
            IntArray(0),
            textStyle.currentForegroundTextColorRes,
            textStyle.currentBackgroundTextColorRes,
            typefaceIndex,
            textStyle.isFillBackground,
            _typefacesData.value?.get(typefaceIndex)?.data?.name ?: "",
            false,
            TextStyleType.None.id
        )
    }

    /**
     * Returns early, leaving the last posted style unchanged, when no typeface or no color is
     * checked.
     */
    private fun postCurrentEditorTextViewState() {
        val typeface = _typefacesData.value?.find { it.checked }?.data?.typeface ?: return
        val selectedColor = _colorsData.value?.find { it.checked }?.data?: return
        val (foregroundTextColorRes, backgroundTextColorRes) = getCurrentTextColorRes(
            fillBackground,
            selectedColor
        )

        _textViewStyleData.value = EditorTextViewStyle(
            textAlign,
            typeface,
            fillBackground,
            foregroundTextColorRes,
            backgroundTextColorRes
        )
    }

    /**
     * With fill on, the selected color becomes the background and the foreground is looked up from
     * it with false. With fill off, it becomes the foreground and the background is looked up with
     * true.
     */
    private fun getCurrentTextColorRes(isTextFillBackground: Boolean, @ColorRes selectedColor: Int): Pair<Int, Int> {
        return if (isTextFillBackground) {
            textOnVideoColorProvider.findColorResource(selectedColor, false) to selectedColor
        } else {
            selectedColor to textOnVideoColorProvider.findColorResource(selectedColor, true)
        }
    }

    /**
     * Renders a caption through TextRenderManager with the style's render settings at the given
     * output size. The size is passed as height first, then width. A style id missing from
     * mapOfStyles makes the !! below throw NullPointerException.
     */
    private fun createCaptionsBitmapWithTextStyle(
        text: String,
        textStyleId: Long,
        alignment: TextOnVideoAlignment,
        font: TextOnVideoTypeface,
        outputHeight: Int,
        outputWidth: Int,
    ): Bitmap {
        val textStyle = textStyles.mapOfStyles[textStyleId]
        val renderSettings = textStyle?.textRenderSettings
        return textRenderManager.renderBitmap(
            text,
            alignment,
            font.toFontBuffer(context),
            renderSettings!!,
            outputHeight,
            outputWidth
        )
    }
}
