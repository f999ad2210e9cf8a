/*
 * Observes one-shot download error events and shows a downloading-error snackbar on the editor's
 * parent view, using the fragment to look up the message text.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.Observer

import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class RecommendedSoundsDownloadErrorObserver<T>(
    private val binding: FragmentEditorBinding,
    private val fragment: EditorFragment,
) : Observer<Event<T>> {
    override fun onChanged(it: Event<T>?) {
        // Nothing is shown for a null event or when getContentIfNotHandled yields null, and the
        // event's content is otherwise ignored.
        it
            ?.getContentIfNotHandled()
            ?.let {
                binding.editorParentView
                    .showSnackbar(fragment.getString(R.string.downloading_error))
            }
    }
}
