/*
 * Shows a three-button dialog from its layout: each delete button calls the parent fragment's
 * Callback and then closes, while cancel only closes.
 */
package com.fenriro.sdk.veui.ui.captions

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.fenriro.sdk.veui.R

/**
 * Asks whether to delete the selected caption or all of them; the answer goes to the parent
 * fragment's [Callback].
 */
class CaptionsDeleteDialog : DialogFragment(R.layout.captions_delete_dialog_fragment) {

    interface Callback {
        fun deleteAllCaptions()
        fun deleteSelectedCaption()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Looked up once when the view is created; if the parent fragment is missing or is not a
        // Callback, both delete buttons just close without deleting anything.
        val callback = parentFragment as? Callback
        view.requireViewById<View>(R.id.captionsDeleteSelectedButton).setOnClickListener {
            callback?.deleteSelectedCaption()
            dismiss()
        }
        view.requireViewById<View>(R.id.captionsDeleteAllButton).setOnClickListener {
            callback?.deleteAllCaptions()
            dismiss()
        }
        view.requireViewById<View>(R.id.captionsCancelButton).setOnClickListener { dismiss() }
    }
}
