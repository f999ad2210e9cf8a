/*
 * Gives typed access to the item_gallery_album layout, whose root is a FrameLayout holding an
 * image-count text, a rounded thumbnail and a title text. Both inflate overloads build the tree
 * without attaching it, optionally add it to the parent themselves, and then hand the new root to
 * bind. bind checks the three children in a fixed order and either returns a binding holding all
 * of them or throws.
 */
package com.fenriro.sdk.pe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.RoundedImageView;
import com.fenriro.sdk.pe.R;

public final class ItemGalleryAlbumBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView albumItemImagesCountView;

  @NonNull
  public final RoundedImageView albumItemThumbnailView;

  @NonNull
  public final TextView albumItemTitleView;

  private ItemGalleryAlbumBinding(@NonNull FrameLayout rootView,
      @NonNull TextView albumItemImagesCountView,
      @NonNull RoundedImageView albumItemThumbnailView, @NonNull TextView albumItemTitleView) {
    this.rootView = rootView;
    this.albumItemImagesCountView = albumItemImagesCountView;
    this.albumItemThumbnailView = albumItemThumbnailView;
    this.albumItemTitleView = albumItemTitleView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGalleryAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters from the layout are not applied and the view is
    // not attached anywhere, so the caller must add getRoot to a view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGalleryAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_gallery_album, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGalleryAlbumBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block runs the lookups in order; the first null breaks out with id still set to
    // that view's ID, skipping the remaining lookups.
    missingId: {
      id = R.id.albumItemImagesCountView;
      TextView albumItemImagesCountView = ViewBindings.findChildViewById(rootView, id);
      if (albumItemImagesCountView == null) {
        break missingId;
      }

      id = R.id.albumItemThumbnailView;
      RoundedImageView albumItemThumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (albumItemThumbnailView == null) {
        break missingId;
      }

      id = R.id.albumItemTitleView;
      TextView albumItemTitleView = ViewBindings.findChildViewById(rootView, id);
      if (albumItemTitleView == null) {
        break missingId;
      }

      // Requires the passed view itself to be a FrameLayout; any other root type throws
      // ClassCastException at this cast.
      return new ItemGalleryAlbumBinding((FrameLayout) rootView, albumItemImagesCountView,
          albumItemThumbnailView, albumItemTitleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
