/*
 * Binds the item_photo_editor_effect_button layout: a ConstraintLayout root with an icon, an
 * AppCompat text label and a red indicator view. The inflate overloads create the tree, optionally
 * attach it, then pass it to bind; bind resolves the three children in order and stops at the
 * first missing one. Each field points at a view inside getRoot's tree, so changes made through
 * the fields show in that row.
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

public final class ItemPhotoEditorEffectButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView photoEditorEffectButtonIcon;

  @NonNull
  public final AppCompatTextView photoEditorEffectButtonLabel;

  @NonNull
  public final View redIndicator;

  /**
   * Private so that every instance comes from bind, after all three children have been checked
   * non-null.
   */
  private ItemPhotoEditorEffectButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView photoEditorEffectButtonIcon,
      @NonNull AppCompatTextView photoEditorEffectButtonLabel, @NonNull View redIndicator) {
    this.rootView = rootView;
    this.photoEditorEffectButtonIcon = photoEditorEffectButtonIcon;
    this.photoEditorEffectButtonLabel = photoEditorEffectButtonLabel;
    this.redIndicator = redIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPhotoEditorEffectButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPhotoEditorEffectButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_photo_editor_effect_button, parent, false);
    // Attaching after inflating, rather than through the inflater, keeps the returned root equal
    // to the item view; with the flag true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPhotoEditorEffectButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.photoEditorEffectButtonIcon;
      ImageView photoEditorEffectButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (photoEditorEffectButtonIcon == null) {
        break missingId;
      }

      id = R.id.photoEditorEffectButtonLabel;
      AppCompatTextView photoEditorEffectButtonLabel = ViewBindings.findChildViewById(rootView, id);
      if (photoEditorEffectButtonLabel == null) {
        break missingId;
      }

      // Searches for redIndicator by ID under this root, so a view with the same ID outside the
      // row is not picked up.
      id = R.id.redIndicator;
      View redIndicator = ViewBindings.findChildViewById(rootView, id);
      if (redIndicator == null) {
        break missingId;
      }

      return new ItemPhotoEditorEffectButtonBinding((ConstraintLayout) rootView,
          photoEditorEffectButtonIcon, photoEditorEffectButtonLabel, redIndicator);
    }
    // Reached only after a break, so id holds the first ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
