/*
 * Binds one row layout of the drafts list: a FrameLayout root with duration and name texts, a
 * thumbnail image and an options image. inflate inflates without attaching, adds the view to the
 * parent only on request, and passes the root to bind. bind requires all four children in order
 * and throws a NullPointerException naming the first missing one. Otherwise it hands them to the
 * private constructor, and the fields stay fixed from then on.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

/**
 * Holds the views of item_draft, one row of the drafts list.
 */
public final class ItemDraftBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView draftDurationText;

  @NonNull
  public final AppCompatImageView draftItemThumbnailImage;

  @NonNull
  public final TextView draftNameText;

  @NonNull
  public final AppCompatImageView draftOptionsButton;

  /**
   * Only bind calls this, after all four children have been found non-null.
   */
  private ItemDraftBinding(@NonNull FrameLayout rootView, @NonNull TextView draftDurationText,
      @NonNull AppCompatImageView draftItemThumbnailImage, @NonNull TextView draftNameText,
      @NonNull AppCompatImageView draftOptionsButton) {
    this.rootView = rootView;
    this.draftDurationText = draftDurationText;
    this.draftItemThumbnailImage = draftItemThumbnailImage;
    this.draftNameText = draftNameText;
    this.draftOptionsButton = draftOptionsButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDraftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params; a true attachToParent requires it to be
    // non-null since addView is called on it.
    View root = inflater.inflate(R.layout.item_draft, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDraftBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run duration, thumbnail, name, options; id is written first each time so a break
    // leaves it on the first view not found.
    missingId: {
      id = R.id.draftDurationText;
      TextView draftDurationText = ViewBindings.findChildViewById(rootView, id);
      if (draftDurationText == null) {
        break missingId;
      }

      id = R.id.draftItemThumbnailImage;
      AppCompatImageView draftItemThumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (draftItemThumbnailImage == null) {
        break missingId;
      }

      id = R.id.draftNameText;
      TextView draftNameText = ViewBindings.findChildViewById(rootView, id);
      if (draftNameText == null) {
        break missingId;
      }

      id = R.id.draftOptionsButton;
      AppCompatImageView draftOptionsButton = ViewBindings.findChildViewById(rootView, id);
      if (draftOptionsButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new ItemDraftBinding((FrameLayout) rootView, draftDurationText,
          draftItemThumbnailImage, draftNameText, draftOptionsButton);
    }
    // Example: a row without the options button passes three lookups and breaks at the fourth, so
    // the message names R.id.draftOptionsButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
