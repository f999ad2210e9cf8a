/*
 * Binds the editor's back popup layout: a LinearLayout root with a discard button and an
 * update-draft button. The one-argument inflate forwards with no parent and no attaching. The
 * three-argument one inflates, optionally attaches, and calls bind. bind requires both buttons,
 * discard first, and throws a NullPointerException naming the first one absent.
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

/** Holds the views of layout_editor_back_popup. */
public final class LayoutEditorBackPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button editorDiscardChangesButton;

  @NonNull
  public final Button editorUpdateDraftButton;

  /**
   * Only bind calls this, after both buttons have been found.
   */
  private LayoutEditorBackPopupBinding(@NonNull LinearLayout rootView, @NonNull Button editorDiscardChangesButton, @NonNull Button editorUpdateDraftButton) {
    this.rootView = rootView;
    this.editorDiscardChangesButton = editorDiscardChangesButton;
    this.editorUpdateDraftButton = editorUpdateDraftButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEditorBackPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEditorBackPopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done below, so a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_editor_back_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEditorBackPopupBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the button under search, so a break carries the missing one's id to the throw.
    missingId: {
      id = R.id.editorDiscardChangesButton;
      Button editorDiscardChangesButton = ViewBindings.findChildViewById(rootView, id);
      if (editorDiscardChangesButton == null) {
        break missingId;
      }

      id = R.id.editorUpdateDraftButton;
      Button editorUpdateDraftButton = ViewBindings.findChildViewById(rootView, id);
      if (editorUpdateDraftButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new LayoutEditorBackPopupBinding((LinearLayout) rootView, editorDiscardChangesButton, editorUpdateDraftButton);
    }
    // Example: a missing update button leaves id at R.id.editorUpdateDraftButton, and its full
    // resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
