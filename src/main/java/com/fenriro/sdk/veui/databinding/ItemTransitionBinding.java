/*
 * Binds the views of the item_transition layout, whose root is a LinearLayout. inflate loads that
 * layout and hands the root to bind. bind finds the image, thumbnail frame and title by ID, then
 * reuses the root as transitionParent before calling the private constructor. A missing child
 * makes bind throw a NullPointerException naming it, rather than return a binding.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

public final class ItemTransitionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView transitionItemImage;

  @NonNull
  public final FrameLayout transitionItemThumb;

  @NonNull
  public final TextView transitionItemTitle;

  /**
   * The root view itself, so it is the same LinearLayout that getRoot returns.
   */
  @NonNull
  public final LinearLayout transitionParent;

  private ItemTransitionBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView transitionItemImage,
      @NonNull FrameLayout transitionItemThumb, @NonNull TextView transitionItemTitle,
      @NonNull LinearLayout transitionParent) {
    this.rootView = rootView;
    this.transitionItemImage = transitionItemImage;
    this.transitionItemThumb = transitionItemThumb;
    this.transitionItemTitle = transitionItemTitle;
    this.transitionParent = transitionParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTransitionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTransitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the item root itself; parent, if given, still
    // supplies layout params, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_transition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTransitionBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its ID kept in id.
    int id;
    // Three lookups run in order. For example, if transitionItemThumb and transitionItemTitle are
    // both absent, id is R.id.transitionItemThumb at the break, and that name is reported.
    missingId: {
      id = R.id.transitionItemImage;
      AppCompatImageView transitionItemImage = ViewBindings.findChildViewById(rootView, id);
      if (transitionItemImage == null) {
        break missingId;
      }

      id = R.id.transitionItemThumb;
      FrameLayout transitionItemThumb = ViewBindings.findChildViewById(rootView, id);
      if (transitionItemThumb == null) {
        break missingId;
      }

      id = R.id.transitionItemTitle;
      TextView transitionItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (transitionItemTitle == null) {
        break missingId;
      }

      // Cast rather than looked up, so a root that is not a LinearLayout throws ClassCastException
      // here instead of the missing-view error.
      LinearLayout transitionParent = (LinearLayout) rootView;

      return new ItemTransitionBinding((LinearLayout) rootView, transitionItemImage,
          transitionItemThumb, transitionItemTitle, transitionParent);
    }
    // Reached only after a break; the message carries the full resource name of the first absent
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
