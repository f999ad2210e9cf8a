/*
 * The dialog lists every interaction kind on one grid row. Tapping a kind hands it to the editor's
 * view model through selectInteractionType and closes the dialog.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.ui.editor.EditorViewModel

/** The interactions that can be placed on the video; a tap hands the kind to the editor. */
class EditorInteractionsDialog : DialogFragment(R.layout.fragment_editor_interactions) {

    /**
     * Made on first use and on the main thread only, so the lazy skips locking. Its result is cast
     * to EditorViewModel.
     */
    private val editorViewModel by lazy(LazyThreadSafetyMode.NONE) {
        EditorViewModelProvider(this, null, RequireActivityProvider(this), null, null)() as EditorViewModel
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // There is one column per kind, so all kinds sit on one row. Each item is the screen width
        // over one more than that count: two kinds on a 1080 px screen give 1080 / 3 = 360 px
        // each, which leaves a third of the row free.
        val columns = InteractionOnVideoType.values().size
        val itemSize = resources.displayMetrics.widthPixels / (columns + 1)
        view.requireViewById<RecyclerView>(R.id.editorInteractionsRecyclerView).apply {
            layoutManager = GridLayoutManager(context, columns)
            adapter = EditorInteractionsAdapter(itemSize, InteractionOnVideoType.values().toList()) { type ->
                editorViewModel.selectInteractionType(type)
                // The dialog closes after the pick, so each opening gives one choice.
                dismiss()
            }
        }
    }

    companion object {
        fun newInstance() = EditorInteractionsDialog()
    }
}
