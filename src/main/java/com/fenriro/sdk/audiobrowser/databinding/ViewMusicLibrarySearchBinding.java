/*
 * Gives typed references to the search field, clear button and cancel button of a search bar whose
 * layout is merged into a ConstraintLayout supplied by the caller. inflate adds the layout's
 * children straight into that parent and then binds the parent itself, so the binding's root is
 * the caller's own view. bind checks the three children in a fixed order and reports the first
 * missing one through a NullPointerException naming its resource.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.audiobrowser.R;

/**
 * Typed references to the field, delete button and cancel button of the music library search view.
 */
public final class ViewMusicLibrarySearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText editorSearchTextView;

  @NonNull
  public final AppCompatImageView searchDeleteButton;

  @NonNull
  public final AppCompatTextView editorSearchCancelButton;

  /**
   * Private; bind calls it only after finding all three children, which keeps every field
   * non-null.
   */
  private ViewMusicLibrarySearchBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatEditText editorSearchTextView, @NonNull AppCompatImageView searchDeleteButton, @NonNull AppCompatTextView editorSearchCancelButton) {
    this.rootView = rootView;
    this.editorSearchTextView = editorSearchTextView;
    this.searchDeleteButton = searchDeleteButton;
    this.editorSearchCancelButton = editorSearchCancelButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMusicLibrarySearchBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // The layout's views join parent, which is then the root of the binding.
    inflater.inflate(R.layout.view_music_library_search, parent, true);
    // bind casts its argument to ConstraintLayout, so parent must be one; any other ViewGroup
    // makes that cast throw ClassCastException.
    return bind(parent);
  }

  @NonNull
  public static ViewMusicLibrarySearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Each step stores the id before looking it up, so a break leaves id naming the child that
      // was not found. For example, if the delete button is missing, the second check breaks with
      // id equal to R.id.searchDeleteButton, and that name goes into the message.
      id = R.id.editorSearchTextView;
      AppCompatEditText editorSearchTextView = ViewBindings.findChildViewById(rootView, id);
      if (editorSearchTextView == null) {
        break missingId;
      }

      id = R.id.searchDeleteButton;
      AppCompatImageView searchDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (searchDeleteButton == null) {
        break missingId;
      }

      id = R.id.editorSearchCancelButton;
      AppCompatTextView editorSearchCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (editorSearchCancelButton == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; rootView is cast as it is, so it has to be
      // the ConstraintLayout that holds these children.
      return new ViewMusicLibrarySearchBinding((ConstraintLayout) rootView, editorSearchTextView, searchDeleteButton, editorSearchCancelButton);
    }
    // Turns the remembered id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
