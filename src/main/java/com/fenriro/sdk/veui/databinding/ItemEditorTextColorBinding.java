/*
 * Binds the text color item layout, whose FrameLayout root holds one ColorView. inflate inflates
 * without attaching, optionally adds the view to the parent, and calls bind. bind throws a
 * NullPointerException with the color view's resource name if that child is absent.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.fenriro.sdk.core.ui.widget.ColorView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.veui.R;

/** Holds the views of item_editor_text_color. */
public final class ItemEditorTextColorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ColorView colorView;

  /**
   * Private; reached only through bind after the color view was found.
   */
  private ItemEditorTextColorBinding(@NonNull FrameLayout rootView, @NonNull ColorView colorView) {
    this.rootView = rootView;
    this.colorView = colorView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEditorTextColorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent needs a non-null parent; otherwise the parent only lends layout
    // params.
    View root = inflater.inflate(R.layout.item_editor_text_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEditorTextColorBinding bind(@NonNull View rootView) {
    // With a single required child, the break can only leave id at R.id.colorView.
    int id;
    missingId: {
      id = R.id.colorView;
      ColorView colorView = ViewBindings.findChildViewById(rootView, id);
      if (colorView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new ItemEditorTextColorBinding((FrameLayout) rootView, colorView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
