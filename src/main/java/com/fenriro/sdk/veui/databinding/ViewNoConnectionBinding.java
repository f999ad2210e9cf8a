/*
 * Wraps the no-connection layout so its retry button is reachable as a field. inflate builds the
 * tree without attaching, adds it to parent when asked, then passes it to bind. bind throws when
 * the button is missing and otherwise stores the root and the button.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

/**
 * Holds the views of view_no_connection: a LinearLayout with its message and a retry button.
 */
public final class ViewNoConnectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button noConnectionRetryButton;

  private ViewNoConnectionBinding(@NonNull LinearLayout rootView,
      @NonNull Button noConnectionRetryButton) {
    this.rootView = rootView;
    this.noConnectionRetryButton = noConnectionRetryButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNoConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView after inflating, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.view_no_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNoConnectionBinding bind(@NonNull View rootView) {
    int id = R.id.noConnectionRetryButton;
    Button noConnectionRetryButton = ViewBindings.findChildViewById(rootView, id);
    if (noConnectionRetryButton == null) {
      // getResourceName turns the numeric id into its resource name, so the message names the view
      // rather than a bare number.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // bind expects a LinearLayout root; another root type throws ClassCastException.
    return new ViewNoConnectionBinding((LinearLayout) rootView, noConnectionRetryButton);
  }
}
