/*
 * Wraps the inflated actions-bar layout, a ConstraintLayout root holding three text views, so
 * callers get typed fields instead of repeated id lookups. inflate builds the view tree and passes
 * it to bind. bind finds each child by id in a fixed order and creates the instance only if every
 * child is present. Other bindings in this package call bind on an included view to expose this
 * bar as a nested binding.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.veui.R;

/** Holds the views of edit_v2_bottom_actions. */
public final class EditV2BottomActionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancelView;

  @NonNull
  public final TextView doneView;

  @NonNull
  public final TextView titleView;

  private EditV2BottomActionsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cancelView, @NonNull TextView doneView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.cancelView = cancelView;
    this.doneView = doneView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditV2BottomActionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than parent, which
    // bind needs. Parent still supplies layout params. When attachToParent is true the root is
    // added by hand afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.edit_v2_bottom_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditV2BottomActionsBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labelled block with id still holding the view just tried.
    // The message therefore names the first missing view in the order cancel, done, title.
    missingId: {
      id = R.id.cancelView;
      TextView cancelView = ViewBindings.findChildViewById(rootView, id);
      if (cancelView == null) {
        break missingId;
      }

      id = R.id.doneView;
      TextView doneView = ViewBindings.findChildViewById(rootView, id);
      if (doneView == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the given root is not a ConstraintLayout.
      return new EditV2BottomActionsBinding((ConstraintLayout) rootView, cancelView, doneView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
