/*
 * Binds a list row whose FrameLayout root wraps one nested RecyclerView, exposing that inner list
 * as a typed field. The row is created through inflate or wrapped through bind. bind makes a
 * single lookup, so a binding exists only if the nested list was found.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.audiobrowser.R;

/**
 * Typed reference to the inner list of a concat row.
 */
public final class ItemConcatRecyclerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The list nested inside the row; the row's own root stays private and is reached through
   * getRoot.
   */
  @NonNull
  public final RecyclerView concatRecycler;

  private ItemConcatRecyclerBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView concatRecycler) {
    this.rootView = rootView;
    this.concatRecycler = concatRecycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConcatRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConcatRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is left to the addView below, so a false
    // flag yields a detached row.
    View root = inflater.inflate(R.layout.item_concat_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConcatRecyclerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.concat_recycler;
      RecyclerView concatRecycler = ViewBindings.findChildViewById(rootView, id);
      // With one lookup, the only id this branch can report is concat_recycler.
      if (concatRecycler == null) {
        break missingId;
      }

      return new ItemConcatRecyclerBinding((FrameLayout) rootView, concatRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
