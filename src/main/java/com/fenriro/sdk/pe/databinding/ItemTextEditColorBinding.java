/*
 * Binds the item_text_edit_color layout, whose root is itself a ColorView with no required
 * children, so bind does no ID lookups. inflate builds the view and passes it to bind, which
 * exposes it both as getRoot and as colorView.
 */
package com.fenriro.sdk.pe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.core.ui.widget.ColorView;
import com.fenriro.sdk.pe.R;

public final class ItemTextEditColorBinding implements ViewBinding {
  @NonNull
  private final ColorView rootView;

  @NonNull
  public final ColorView colorView;

  private ItemTextEditColorBinding(@NonNull ColorView rootView, @NonNull ColorView colorView) {
    this.rootView = rootView;
    this.colorView = colorView;
  }

  @Override
  @NonNull
  public ColorView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextEditColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextEditColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_text_edit_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextEditColorBinding bind(@NonNull View rootView) {
    // Checks null explicitly because the annotation alone does not stop a null argument at run
    // time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is cast to ColorView, so binding any other view type throws ClassCastException;
    // colorView and rootView hold the same object.
    ColorView colorView = (ColorView) rootView;

    return new ItemTextEditColorBinding((ColorView) rootView, colorView);
  }
}
