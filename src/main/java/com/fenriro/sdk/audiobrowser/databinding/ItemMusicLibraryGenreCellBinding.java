/*
 * Binds the genre cell layout, giving typed access to its cover image and title text on a
 * ConstraintLayout root. Both inflate overloads build R.layout.item_music_library_genre_cell and
 * hand it to bind. bind resolves genreCover, then genreTitle, and constructs the binding only when
 * both exist; otherwise it throws with the missing id's resource name.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.audiobrowser.R;

public final class ItemMusicLibraryGenreCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView genreCover;

  @NonNull
  public final TextView genreTitle;

  /**
   * Only reachable through bind, so every field is non-null once an instance exists.
   */
  private ItemMusicLibraryGenreCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView genreCover, @NonNull TextView genreTitle) {
    this.rootView = rootView;
    this.genreCover = genreCover;
    this.genreTitle = genreTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicLibraryGenreCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicLibraryGenreCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached and added afterwards, so bind receives the cell
    // itself rather than the parent.
    View root = inflater.inflate(R.layout.item_music_library_genre_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicLibraryGenreCellBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // With genreCover present but genreTitle missing, id was reassigned to R.id.genreTitle before
    // the break, so that name appears in the message.
    missingId: {
      id = R.id.genreCover;
      AppCompatImageView genreCover = ViewBindings.findChildViewById(rootView, id);
      if (genreCover == null) {
        break missingId;
      }

      id = R.id.genreTitle;
      TextView genreTitle = ViewBindings.findChildViewById(rootView, id);
      if (genreTitle == null) {
        break missingId;
      }

      return new ItemMusicLibraryGenreCellBinding((ConstraintLayout) rootView, genreCover,
          genreTitle);
    }
    // Resolves the int id back to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
