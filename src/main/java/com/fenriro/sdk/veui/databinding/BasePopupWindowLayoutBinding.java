/*
 * Wraps the views of the base_popup_window_layout resource in final fields. inflate builds the
 * view tree and passes its root to bind, which finds six required children by id and hands them,
 * with the root, to the private constructor. bind either returns a binding with every field set or
 * throws a NullPointerException naming the first id it could not find. The root must be a
 * LinearLayout, because bind casts it.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.veui.R;

/** Holds the views of base_popup_window_layout. */
public final class BasePopupWindowLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout firstButton;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final TextView firstTextView;

  @NonNull
  public final LinearLayout secondButton;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final TextView secondTextView;

  /**
   * Private, so the only instances are those bind creates after all six lookups have returned a
   * non-null view.
   */
  private BasePopupWindowLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout firstButton, @NonNull ImageView firstIcon, @NonNull TextView firstTextView, @NonNull LinearLayout secondButton, @NonNull ImageView secondIcon, @NonNull TextView secondTextView) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.firstIcon = firstIcon;
    this.firstTextView = firstTextView;
    this.secondButton = secondButton;
    this.secondIcon = secondIcon;
    this.secondTextView = secondTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BasePopupWindowLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the caller must add the returned root to a
    // view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BasePopupWindowLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the view by hand, because inflating with attach set
    // would return the parent rather than the new root that bind needs. With attachToParent true
    // and a null parent, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.base_popup_window_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BasePopupWindowLayoutBinding bind(@NonNull View rootView) {
    // Holds the id of the latest lookup, so when a break leaves the block this variable names the
    // missing view.
    int id;
    // Each break below skips the return and falls through to the throw.
    missingId: {
      id = R.id.firstButton;
      LinearLayout firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.firstIcon;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = R.id.firstTextView;
      TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      id = R.id.secondButton;
      LinearLayout secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.secondIcon;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = R.id.secondTextView;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, even when all six
      // children were found.
      return new BasePopupWindowLayoutBinding((LinearLayout) rootView, firstButton, firstIcon, firstTextView, secondButton, secondIcon, secondTextView);
    }
    // getResourceName gives the full package:type/entry name. For example, a layout without
    // secondIcon gives a message ending in id/secondIcon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
