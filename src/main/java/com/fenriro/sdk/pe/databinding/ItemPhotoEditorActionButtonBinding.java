/*
 * Binds the item_photo_editor_action_button layout: a ConstraintLayout root holding an icon image,
 * an AppCompat text label and a plain View used as a red indicator. inflate creates the root
 * without attaching, attaches it if asked, and passes it to bind. bind searches for the three
 * children in declaration order and builds the binding only when all exist, so the public fields
 * are never null.
 */
package com.fenriro.sdk.pe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.pe.R;

public final class ItemPhotoEditorActionButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView photoEditorActionButtonIcon;

  @NonNull
  public final AppCompatTextView photoEditorActionButtonLabel;

  /**
   * Typed as a plain View, so only View methods such as visibility changes are available without
   * casting.
   */
  @NonNull
  public final View redIndicator;

  private ItemPhotoEditorActionButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView photoEditorActionButtonIcon,
      @NonNull AppCompatTextView photoEditorActionButtonLabel, @NonNull View redIndicator) {
    this.rootView = rootView;
    this.photoEditorActionButtonIcon = photoEditorActionButtonIcon;
    this.photoEditorActionButtonLabel = photoEditorActionButtonLabel;
    this.redIndicator = redIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPhotoEditorActionButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPhotoEditorActionButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false so the returned view is the item root; the parent,
    // if any, still supplies layout parameters for the layout's root element.
    View root = inflater.inflate(R.layout.item_photo_editor_action_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPhotoEditorActionButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.photoEditorActionButtonIcon;
      ImageView photoEditorActionButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (photoEditorActionButtonIcon == null) {
        break missingId;
      }

      id = R.id.photoEditorActionButtonLabel;
      // The found view is assigned to an AppCompatTextView variable, so a child of another type
      // carrying this ID would throw ClassCastException here.
      AppCompatTextView photoEditorActionButtonLabel = ViewBindings.findChildViewById(rootView, id);
      if (photoEditorActionButtonLabel == null) {
        break missingId;
      }

      id = R.id.redIndicator;
      View redIndicator = ViewBindings.findChildViewById(rootView, id);
      if (redIndicator == null) {
        break missingId;
      }

      return new ItemPhotoEditorActionButtonBinding((ConstraintLayout) rootView,
          photoEditorActionButtonIcon, photoEditorActionButtonLabel, redIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
