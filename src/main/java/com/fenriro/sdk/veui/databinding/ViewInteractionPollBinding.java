/*
 * Inflates or wraps the poll layout and looks up its three text fields by id, so callers reach
 * them as final fields instead of calling findViewById. inflate builds the view tree and hands it
 * to bind. bind throws with the missing view's resource name when any field is absent, so a
 * binding it returns always holds all three views.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

/**
 * Holds the views of view_interaction_poll, a poll's question and its two answers.
 */
public final class ViewInteractionPollBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText pollNegativeEditView;

  @NonNull
  public final EditText pollPositiveEditView;

  @NonNull
  public final EditText pollQuestionView;

  private ViewInteractionPollBinding(@NonNull ConstraintLayout rootView, @NonNull EditText pollNegativeEditView, @NonNull EditText pollPositiveEditView, @NonNull EditText pollQuestionView) {
    this.rootView = rootView;
    this.pollNegativeEditView = pollNegativeEditView;
    this.pollPositiveEditView = pollPositiveEditView;
    this.pollQuestionView = pollQuestionView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInteractionPollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added by hand afterwards, while parent still supplies
    // layout params. When attachToParent is true, parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.view_interaction_poll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewInteractionPollBinding bind(@NonNull View rootView) {
    // id keeps the id last looked up, so after a break it names the first missing view in the
    // checking order: negative, positive, then question.
    int id;
    missingId: {
      id = R.id.pollNegativeEditView;
      EditText pollNegativeEditView = ViewBindings.findChildViewById(rootView, id);
      if (pollNegativeEditView == null) {
        break missingId;
      }

      id = R.id.pollPositiveEditView;
      EditText pollPositiveEditView = ViewBindings.findChildViewById(rootView, id);
      if (pollPositiveEditView == null) {
        break missingId;
      }

      id = R.id.pollQuestionView;
      EditText pollQuestionView = ViewBindings.findChildViewById(rootView, id);
      if (pollQuestionView == null) {
        break missingId;
      }

      // The cast expects a ConstraintLayout root; any other root type throws ClassCastException.
      return new ViewInteractionPollBinding((ConstraintLayout) rootView, pollNegativeEditView, pollPositiveEditView, pollQuestionView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
