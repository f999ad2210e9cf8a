/*
 * Gives typed access to the item_effect layout: inflate builds the view tree and passes its root
 * to bind, which finds the name text, selected background and rounded thumbnail under that root
 * and wraps them. A binding only exists once all three children have been found, so callers can
 * read the public fields without null checks.
 */
package com.fenriro.sdk.pe.databinding;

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
import com.fenriro.sdk.pe.R;

public final class ItemEffectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView selectedBackground;

  @NonNull
  public final RoundedImageView thumbnailImageView;

  private ItemEffectBinding(@NonNull ConstraintLayout rootView, @NonNull TextView name,
      @NonNull ImageView selectedBackground, @NonNull RoundedImageView thumbnailImageView) {
    this.rootView = rootView;
    this.name = name;
    this.selectedBackground = selectedBackground;
    this.thumbnailImageView = thumbnailImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEffectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout parameters, and attaching is left to the step below, so
    // bind always gets the item root rather than the parent.
    View root = inflater.inflate(R.layout.item_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEffectBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id naming the missing view; if
    // selectedBackground is absent, id is R.id.selectedBackground and the thumbnail is never
    // searched.
    missingId: {
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.selectedBackground;
      ImageView selectedBackground = ViewBindings.findChildViewById(rootView, id);
      if (selectedBackground == null) {
        break missingId;
      }

      id = R.id.thumbnailImageView;
      RoundedImageView thumbnailImageView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImageView == null) {
        break missingId;
      }

      return new ItemEffectBinding((ConstraintLayout) rootView, name, selectedBackground,
          thumbnailImageView);
    }
    // Turns the numeric ID into its resource name so the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
