/*
 * Shows the saved drafts in a two-column grid and turns every tap into a call on DraftsViewModel.
 * The fragment does not act on those calls itself. It observes two LiveData streams. The draft
 * list fills the adapter and toggles the empty notice. One-shot action events decide what happens
 * next: passing the draft to the activity, asking for confirmation, or showing an error toast. A
 * draft is removed only when the dialog's positive button is pressed, never straight from the
 * menu.
 */
package com.fenriro.sdk.veui.ui.drafts

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import com.fenriro.sdk.core.data.OnDraftResultHandler
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.DraftAlertType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentDraftsBinding
import com.fenriro.sdk.veui.domain.DraftNameGenerator
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * The drafts list: a draft opens in the editor through the host's [OnDraftResultHandler], and its
 * options menu opens or deletes it (after a confirmation).
 */
class DraftsFragment : SdkBaseFragment(R.layout.fragment_drafts) {

    private val viewModel: DraftsViewModel by viewModel()
    /**
     * The fragment is the injection parameter, so the loader Koin builds is tied to this fragment.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(this) }
    /**
     * The qualifier picks the formatter registered for draft durations rather than any other
     * DurationFormatter binding.
     */
    private val durationFormatter: DurationFormatter by inject(named("draftDurationFormatter"))
    private val draftNameGenerator: DraftNameGenerator by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding is a local, not a field, so nothing in the fragment keeps it once the view
        // is gone; only the lambdas below capture it.
        val binding = FragmentDraftsBinding.bind(view)
        // A plain tap and the menu's first action both go through setCurrentDraft. The second
        // action only sends a removal intent, which comes back as an event and opens
        // confirmRemove.
        val adapter = DraftAdapter(
            imageLoader,
            durationFormatter,
            draftNameGenerator,
            onItemClicked = viewModel::setCurrentDraft,
            onOptionsClicked = { draft, anchor ->
                viewModel.draftOptionsDialogProvider.show(
                    parent = binding.root,
                    anchor = anchor,
                    doOnFirstAction = { viewModel.setCurrentDraft(draft) },
                    doOnSecondAction = { viewModel.sendDraftRemoveIntentEvent(draft) }
                )
            }
        )
        with(binding) {
            draftsRecyclerView.layoutManager = GridLayoutManager(requireContext(), COLUMNS)
            draftsRecyclerView.adapter = adapter
            draftsBackView.setOneFirePerIntervalClickListener { requireActivity().onBackPressed() }
        }

        // Observing with viewLifecycleOwner stops both observers when the view is destroyed, so a
        // recreated view does not stack a second observer.
        viewModel.draftsData.observe(viewLifecycleOwner) { drafts ->
            adapter.submitList(drafts)
            // The empty description is visible exactly when the submitted list has no drafts.
            binding.draftsEmptyDescriptionView.isVisible = drafts.isEmpty()
        }
        // The when covers every DraftAction plus null, so a new action kind must get a branch
        // here.
        viewModel.draftActionData.observe(viewLifecycleOwner) { event ->
            when (val action = event.contentIfNotHandled) {
                is DraftsViewModel.DraftAction.CurrentChanged ->
                    (requireActivity() as? OnDraftResultHandler)?.handleCurrentDraftChanged(action.draft)

                is DraftsViewModel.DraftAction.RemoveIntent -> confirmRemove(action)

                DraftsViewModel.DraftAction.Error ->
                    Toast.makeText(requireContext(), R.string.error_open_draft, Toast.LENGTH_SHORT).show()

                null -> Unit
            }
        }
    }

    /**
     * All four texts come from DraftAlertType.REMOVE. The negative button has no listener and just
     * closes the dialog, so only the positive one reaches removeDraft.
     */
    private fun confirmRemove(action: DraftsViewModel.DraftAction.RemoveIntent) {
        val alert = DraftAlertType.REMOVE
        AlertDialog.Builder(requireContext())
            .setTitle(alert.messageResId)
            .setMessage(alert.descriptionResId)
            .setPositiveButton(alert.positiveTextResId) { _, _ -> viewModel.removeDraft(action.draft) }
            .setNegativeButton(alert.negativeTextResId, null)
            .show()
    }

    companion object {
        /**
         * Span count of the grid.
         */
        private const val COLUMNS = 2

        fun newInstance() = DraftsFragment()
    }
}
