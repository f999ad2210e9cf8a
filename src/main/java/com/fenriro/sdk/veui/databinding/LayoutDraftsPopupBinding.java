/*
 * Binds the options menu layout of one draft: a LinearLayout root with delete and edit texts.
 * inflate inflates without attaching, adds the view to the parent only when asked, and passes the
 * root to bind. bind requires both texts, delete first, and throws a NullPointerException naming
 * the first missing one.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

/**
 * Holds the views of layout_drafts_popup, the options menu of one draft.
 */
public final class LayoutDraftsPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView draftOptionsDeleteButton;

  @NonNull
  public final TextView draftOptionsEditButton;

  /**
   * Private so that instances come only from bind, which has checked both texts for null.
   */
  private LayoutDraftsPopupBinding(@NonNull LinearLayout rootView,
      @NonNull TextView draftOptionsDeleteButton, @NonNull TextView draftOptionsEditButton) {
    this.rootView = rootView;
    this.draftOptionsDeleteButton = draftOptionsDeleteButton;
    this.draftOptionsEditButton = draftOptionsEditButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDraftsPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, supplies layout params only; a true attachToParent needs it non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.layout_drafts_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDraftsPopupBinding bind(@NonNull View rootView) {
    int id;
    // id is written before each search, so a break leaves it on the text that was not found.
    missingId: {
      id = R.id.draftOptionsDeleteButton;
      TextView draftOptionsDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (draftOptionsDeleteButton == null) {
        break missingId;
      }

      id = R.id.draftOptionsEditButton;
      TextView draftOptionsEditButton = ViewBindings.findChildViewById(rootView, id);
      if (draftOptionsEditButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new LayoutDraftsPopupBinding((LinearLayout) rootView, draftOptionsDeleteButton,
          draftOptionsEditButton);
    }
    // Example: a layout with the delete text but no edit text breaks at the second lookup, and the
    // message names R.id.draftOptionsEditButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
