package com.fenriro.sdk.veui.ui.editor.v2

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes
import com.fenriro.sdk.core.ext.SdkLogger
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet of the V2 editor: shown at the "MAX_HEIGHT" argument, collapsed and not draggable.
 * Back, a tap outside and close(discard = true) report onCancel; touches the sheet hands on go to
 * the consumer set by the screen underneath.
 */
abstract class BaseEditorV2BottomSheet(@LayoutRes private val layoutRes: Int) : BottomSheetDialogFragment() {

    protected val maxHeight: Int by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt("MAX_HEIGHT", 0)
    }

    /** True leaves the editor under the sheet undimmed. */
    open var hideDim = false

    private var eventConsumer: (MotionEvent) -> Unit = {}

    abstract fun logTag(): String

    /** Called when the sheet closes without applying its changes. */
    open fun onCancel() = Unit

    fun setDispatchEventConsumer(consumer: (MotionEvent) -> Unit) {
        eventConsumer = consumer
    }

    protected fun dispatchEventConsumer(event: MotionEvent) = eventConsumer(event)

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog =
        (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            behavior.peekHeight = maxHeight
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            behavior.isDraggable = false
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutRes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug(logTag(), "onViewCreated, maxHeight = $maxHeight")
        if (hideDim) dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancel()
    }

    /**
     * Dismisses the sheet; discard reports onCancel first, and animate = false drops the window's
     * closing animation.
     */
    fun close(discard: Boolean = false, animate: Boolean = true) {
        SdkLogger.debug(logTag(), "close: discard = $discard, animate = $animate")
        if (discard) onCancel()
        if (!animate) dialog?.window?.setWindowAnimations(0)
        dismiss()
    }
}
