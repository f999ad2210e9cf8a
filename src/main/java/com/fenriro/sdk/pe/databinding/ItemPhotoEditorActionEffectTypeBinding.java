/*
 * Binds the item_photo_editor_action_effect_type layout, a ConstraintLayout root with an
 * effect-type label and a red indicator view. inflate builds the tree and hands its root to bind,
 * which requires both children and otherwise throws NullPointerException naming the missing view's
 * ID resource.
 */
package com.fenriro.sdk.pe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.pe.R;

public final class ItemPhotoEditorActionEffectTypeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView effectTypeLabel;

  @NonNull
  public final View redIndicator;

  private ItemPhotoEditorActionEffectTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView effectTypeLabel, @NonNull View redIndicator) {
    this.rootView = rootView;
    this.effectTypeLabel = effectTypeLabel;
    this.redIndicator = redIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPhotoEditorActionEffectTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the result must be added to a container by the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPhotoEditorActionEffectTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_photo_editor_action_effect_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPhotoEditorActionEffectTypeBinding bind(@NonNull View rootView) {
    int id;
    // id is declared outside the block so the code after it can still read the ID of the lookup
    // that failed; with effectTypeLabel absent, redIndicator is never searched.
    missingId: {
      id = R.id.effectTypeLabel;
      AppCompatTextView effectTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (effectTypeLabel == null) {
        break missingId;
      }

      id = R.id.redIndicator;
      View redIndicator = ViewBindings.findChildViewById(rootView, id);
      if (redIndicator == null) {
        break missingId;
      }

      // Both fields come from lookups inside rootView, and rootView must itself be a
      // ConstraintLayout for this cast to succeed.
      return new ItemPhotoEditorActionEffectTypeBinding((ConstraintLayout) rootView, effectTypeLabel,
          redIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
