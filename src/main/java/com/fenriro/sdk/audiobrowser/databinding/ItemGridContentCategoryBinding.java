/*
 * Binds a grid cell whose LinearLayout root holds a cover ImageView and a name TextView. bind
 * looks up the cover first and the name second, keeping the current id in a local so a miss
 * reports which one failed. Both inflate methods end in that same bind call.
 */
package com.fenriro.sdk.audiobrowser.databinding;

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
import com.fenriro.sdk.audiobrowser.R;

/**
 * Typed references to the cover and name of a grid category cell.
 */
public final class ItemGridContentCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView coverView;

  @NonNull
  public final TextView nameView;

  /**
   * Only bind calls this, so each argument has been checked non-null before it gets here.
   */
  private ItemGridContentCategoryBinding(@NonNull LinearLayout rootView, @NonNull ImageView coverView, @NonNull TextView nameView) {
    this.rootView = rootView;
    this.coverView = coverView;
    this.nameView = nameView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGridContentCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGridContentCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is split from inflation: the inflater gets parent for layout params but never
    // attaches, and addView runs only for a true flag, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_grid_content_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGridContentCategoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.coverView;
      ImageView coverView = ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      // Reached only after coverView was found; if nameView is then missing, id is R.id.nameView
      // and the thrown message carries that name, never coverView's.
      id = R.id.nameView;
      TextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      return new ItemGridContentCategoryBinding((LinearLayout) rootView, coverView, nameView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
