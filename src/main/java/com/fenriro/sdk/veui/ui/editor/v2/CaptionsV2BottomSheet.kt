/*
 * Builds a caption editor in code: a row of Cancel, Play and Done buttons above a scrolling column
 * with one EditText per caption. Text typed into a field is stored in a map keyed by its caption.
 * Done passes a copy of that map to the shared CaptionsViewModel and dismisses the sheet. The
 * column is rebuilt from the view model's caption list only when the number of captions differs
 * from the number of fields. However the sheet is dismissed, onDismiss hands control back to the
 * view model.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.widget.doAfterTextChanged
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.ui.editing.CaptionsViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Edits the lines of the captions made in [VideoCaptionsV2BottomSheet], one field each: a field
 * in focus seeks the player to its line, Play plays that line, Done applies the changed lines,
 * Cancel drops them.
 */
internal class CaptionsV2BottomSheet : BottomSheetDialogFragment() {

    /**
     * Koin's sharedViewModel takes the instance from the host activity, so the editor screen and
     * this sheet read and change the same caption state.
     */
    private val viewModel: CaptionsViewModel by sharedViewModel()
    /**
     * Holds the last full text of each edited field, keyed by the caption the field was built for;
     * captions never typed into have no entry.
     */
    private val changes = mutableMapOf<CaptionsData, String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(LinearLayout(context).apply {
                addView(Button(context).apply {
                    setText(R.string.captions_cancel)
                    setOnClickListener { dismiss() }
                })
                addView(Button(context).apply {
                    // The id lets onViewCreated find this button and mark it selected while a
                    // caption is playing.
                    id = R.id.playButton
                    setText(R.string.veui_editor_play)
                    setOnClickListener { viewModel.togglePlayEditableCaption() }
                })
                addView(Button(context).apply {
                    id = R.id.doneButton
                    setText(R.string.editor_done)
                    setOnClickListener {
                        // A copy is passed so the view model does not keep a reference to this
                        // sheet's mutable map.
                        viewModel.applyCaptionTextChanges(changes.toMap())
                        dismiss()
                    }
                })
            })
            addView(ScrollView(context).apply {
                addView(LinearLayout(context).apply { orientation = LinearLayout.VERTICAL })
            })
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This depends on the tree built in onCreateView: child 1 of the root is the ScrollView,
        // and its only child is the field column. Reordering the views there breaks these casts.
        val lines = ((view as LinearLayout).getChildAt(1) as ScrollView).getChildAt(0) as LinearLayout
        // The observer is tied to viewLifecycleOwner, so it stops when the sheet's view is
        // destroyed.
        viewModel.getListOfCaptionsForEditing().observe(viewLifecycleOwner) { captions ->
            view.findViewById<View>(R.id.playButton)!!.isSelected = captions.any { it.data.isPlaying }
            // A change of the playing line alone keeps the fields and what is typed in them.
            if (lines.childCount == captions.size) return@observe
            // For example, if three fields are shown and the list grows to four captions, all
            // fields are rebuilt from the captions' stored text. Text typed earlier leaves the
            // fields, but its entries stay in changes.
            lines.removeAllViews()
            captions.forEach { item ->
                val caption = item.data.captionsData
                lines.addView(EditText(requireContext()).apply {
                    setText(caption.text)
                    // Focusing a field moves the player to that field's caption.
                    setOnFocusChangeListener { _, hasFocus -> if (hasFocus) viewModel.seekToEditingCaption(caption) }
                    // Every edit overwrites the entry with the field's whole current text, so only
                    // the latest text of each caption is applied.
                    doAfterTextChanged { changes[caption] = it.toString() }
                })
            }
        }
    }

    /**
     * This runs after Cancel, after Done and after any other dismissal. The preview is synced
     * while the editing caption is still set, and only then is the caption cleared.
     */
    override fun onDismiss(dialog: DialogInterface) {
        viewModel.syncCaptionPreviewAndEditingPosition()
        viewModel.clearEditingCaption()
        super.onDismiss(dialog)
    }

    companion object {
        @JvmStatic
        fun newInstance() = CaptionsV2BottomSheet()
    }
}
