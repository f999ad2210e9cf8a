/*
 * Binds the collection cell layout, exposing its cover image and name text as typed fields on a
 * ConstraintLayout root. inflate builds the view tree from
 * R.layout.item_music_library_collection_cell and passes it to bind. bind finds collectionCover,
 * then collectionName, and throws naming the first absent id if either lookup returns null.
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

public final class ItemMusicLibraryCollectionCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView collectionCover;

  @NonNull
  public final TextView collectionName;

  /**
   * Private; bind is the only path that creates an instance, and only after both views are found.
   */
  private ItemMusicLibraryCollectionCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView collectionCover, @NonNull TextView collectionName) {
    this.rootView = rootView;
    this.collectionCover = collectionCover;
    this.collectionName = collectionName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicLibraryCollectionCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicLibraryCollectionCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the cell root, then attaches by hand when
    // asked; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.item_music_library_collection_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicLibraryCollectionCellBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // If collectionCover is absent, the block exits with id still holding its id, so it is
    // reported even when collectionName is missing too.
    missingId: {
      id = R.id.collectionCover;
      AppCompatImageView collectionCover = ViewBindings.findChildViewById(rootView, id);
      if (collectionCover == null) {
        break missingId;
      }

      id = R.id.collectionName;
      TextView collectionName = ViewBindings.findChildViewById(rootView, id);
      if (collectionName == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException.
      return new ItemMusicLibraryCollectionCellBinding((ConstraintLayout) rootView, collectionCover,
          collectionName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
