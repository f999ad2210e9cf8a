/*
 * Holds typed references to the four child views of the item_gallery_thumbnail layout, whose root
 * is a ConstraintLayout: a rounded thumbnail, a duration label and a numbered radio button inside
 * its own container. inflate builds the layout and delegates to bind, which looks up each id in
 * order and throws on the first absent one, so every field of a returned instance is non-null.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.RoundedImageView;
import com.fenriro.sdk.gallery.R;
import com.fenriro.sdk.gallery.ui.widget.RadioButtonWithNumber;

public final class ItemGalleryThumbnailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView durationLabelView;

  /**
   * If the view with this id is of another class, the assignment in bind fails with
   * ClassCastException.
   */
  @NonNull
  public final RadioButtonWithNumber selectRadioBtn;

  @NonNull
  public final FrameLayout selectRadioBtnContainer;

  @NonNull
  public final RoundedImageView thumbnailImageView;

  private ItemGalleryThumbnailBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView durationLabelView, @NonNull RadioButtonWithNumber selectRadioBtn,
      @NonNull FrameLayout selectRadioBtnContainer,
      @NonNull RoundedImageView thumbnailImageView) {
    this.rootView = rootView;
    this.durationLabelView = durationLabelView;
    this.selectRadioBtn = selectRadioBtn;
    this.selectRadioBtnContainer = selectRadioBtnContainer;
    this.thumbnailImageView = thumbnailImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGalleryThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGalleryThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here and is done by hand below, so bind receives the item root rather
    // than parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_gallery_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGalleryThumbnailBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id still in "id".
    int id;
    missingId: {
      // Checked first, so a layout missing both this and thumbnailImageView reports
      // durationLabelView.
      id = R.id.durationLabelView;
      TextView durationLabelView = ViewBindings.findChildViewById(rootView, id);
      if (durationLabelView == null) {
        break missingId;
      }

      id = R.id.selectRadioBtn;
      RadioButtonWithNumber selectRadioBtn = ViewBindings.findChildViewById(rootView, id);
      if (selectRadioBtn == null) {
        break missingId;
      }

      id = R.id.selectRadioBtnContainer;
      FrameLayout selectRadioBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectRadioBtnContainer == null) {
        break missingId;
      }

      id = R.id.thumbnailImageView;
      RoundedImageView thumbnailImageView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImageView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout without a check, so any other root type throws
      // ClassCastException.
      return new ItemGalleryThumbnailBinding((ConstraintLayout) rootView, durationLabelView,
          selectRadioBtn, selectRadioBtnContainer, thumbnailImageView);
    }
    // id still holds the first unresolved id, whose resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
