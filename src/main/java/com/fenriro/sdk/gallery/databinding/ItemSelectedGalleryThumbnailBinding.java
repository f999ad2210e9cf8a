/*
 * Holds typed references to the delete button, duration label and rounded thumbnail of the
 * item_selected_gallery_thumbnail layout. inflate inflates the layout and hands its root to bind;
 * bind resolves the three ids in order and throws a NullPointerException naming the first one it
 * cannot find, so a returned instance always has all three views and a ConstraintLayout root.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.RoundedImageView;
import com.fenriro.sdk.gallery.R;

public final class ItemSelectedGalleryThumbnailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView selectedDeleteButton;

  @NonNull
  public final TextView selectedDurationLabelView;

  @NonNull
  public final RoundedImageView selectedThumbnailImageView;

  /**
   * Only bind calls this private constructor, after each argument has passed its null check.
   */
  private ItemSelectedGalleryThumbnailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView selectedDeleteButton, @NonNull TextView selectedDurationLabelView,
      @NonNull RoundedImageView selectedThumbnailImageView) {
    this.rootView = rootView;
    this.selectedDeleteButton = selectedDeleteButton;
    this.selectedDurationLabelView = selectedDurationLabelView;
    this.selectedThumbnailImageView = selectedThumbnailImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectedGalleryThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the item is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectedGalleryThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_selected_gallery_thumbnail, parent, false);
    // With attachToParent true, parent must be non-null; inflate itself never attaches, so the
    // returned binding wraps the item root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectedGalleryThumbnailBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id still in "id".
    int id;
    missingId: {
      // First id checked; if it and selectedThumbnailImageView are both absent, the message names
      // selectedDeleteButton.
      id = R.id.selectedDeleteButton;
      ImageView selectedDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (selectedDeleteButton == null) {
        break missingId;
      }

      id = R.id.selectedDurationLabelView;
      TextView selectedDurationLabelView = ViewBindings.findChildViewById(rootView, id);
      if (selectedDurationLabelView == null) {
        break missingId;
      }

      id = R.id.selectedThumbnailImageView;
      RoundedImageView selectedThumbnailImageView = ViewBindings.findChildViewById(rootView, id);
      if (selectedThumbnailImageView == null) {
        break missingId;
      }

      // Unchecked cast of the root; a root of another type fails with ClassCastException.
      return new ItemSelectedGalleryThumbnailBinding((ConstraintLayout) rootView,
          selectedDeleteButton, selectedDurationLabelView, selectedThumbnailImageView);
    }
    // Converts the numeric id left in id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
