/*
 * Binds a checkable thumbnail item layout: a FrameLayout root with a bordered image and a duration
 * text. The one-argument inflate forwards with no parent and no attaching. The three-argument one
 * inflates, optionally attaches, and calls bind, which requires both children and throws a
 * NullPointerException naming the first one absent.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.core.ui.widget.BorderedImageView;
import com.fenriro.sdk.veui.R;

/** Holds the views of item_checkable_thumb. */
public final class ItemCheckableThumbBinding implements ViewBinding {
  /**
   * bind casts the given view to FrameLayout, so a root of another type fails with a
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BorderedImageView thumbImageView;

  @NonNull
  public final TextView thumbDurationView;

  private ItemCheckableThumbBinding(@NonNull FrameLayout rootView, @NonNull BorderedImageView thumbImageView, @NonNull TextView thumbDurationView) {
    this.rootView = rootView;
    this.thumbImageView = thumbImageView;
    this.thumbDurationView = thumbDurationView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCheckableThumbBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's own layout params from the XML are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCheckableThumbBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done below, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_checkable_thumb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCheckableThumbBinding bind(@NonNull View rootView) {
    int id;
    // The image is searched before the duration text, and id is updated before each search so a
    // break leaves it on the missing one.
    missingId: {
      id = R.id.thumbImageView;
      BorderedImageView thumbImageView = ViewBindings.findChildViewById(rootView, id);
      if (thumbImageView == null) {
        break missingId;
      }

      id = R.id.thumbDurationView;
      TextView thumbDurationView = ViewBindings.findChildViewById(rootView, id);
      if (thumbDurationView == null) {
        break missingId;
      }

      // Reached only when both lookups returned a view.
      return new ItemCheckableThumbBinding((FrameLayout) rootView, thumbImageView, thumbDurationView);
    }
    // For example, a missing duration view leaves id equal to R.id.thumbDurationView for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
