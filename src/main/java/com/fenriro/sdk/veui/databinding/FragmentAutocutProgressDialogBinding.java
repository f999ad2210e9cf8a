/*
 * Binds the three required children of the fragment_autocut_progress_dialog layout (a cancel
 * image, a circular progress indicator and a progress text) to final fields. It follows the same
 * inflate-then-bind path as the other bindings in this package: bind throws a NullPointerException
 * naming the first missing id, or a ClassCastException if the root is not a ConstraintLayout.
 */
package com.fenriro.sdk.veui.databinding;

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

import com.fenriro.sdk.veui.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class FragmentAutocutProgressDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final TextView progressNumber;

  private FragmentAutocutProgressDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cancelButton, @NonNull CircularProgressIndicator progressBar,
      @NonNull TextView progressNumber) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.progressBar = progressBar;
    this.progressNumber = progressNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAutocutProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAutocutProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The parent only supplies layout params, and attaching
    // happens explicitly below so that bind receives the layout's root.
    View root = inflater.inflate(R.layout.fragment_autocut_progress_dialog, parent, false);
    // A true value with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAutocutProgressDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on the first missing one, leaves the block
    // with its id so the error can name it.
    int id;
    // Children are checked in the order cancelButton, progressBar, progressNumber. If both
    // progressBar and progressNumber are missing, id still holds R.id.progressBar when the block
    // exits, so the message names only progressBar.
    missingId: {
      id = R.id.cancelButton;
      ImageView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressNumber;
      TextView progressNumber = ViewBindings.findChildViewById(rootView, id);
      if (progressNumber == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed, so a wrong root type surfaces as a
      // ClassCastException rather than as a missing-id error.
      return new FragmentAutocutProgressDialogBinding((ConstraintLayout) rootView, cancelButton,
          progressBar, progressNumber);
    }
    // Turns the integer id that failed into its readable resource name so the exception identifies
    // which view is absent from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
