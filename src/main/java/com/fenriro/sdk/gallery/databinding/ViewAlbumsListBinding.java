/*
 * Holds typed references to the albums list layout: its FrameLayout root and the RecyclerView
 * inside it. inflate builds the layout and passes the root to bind, which resolves the one
 * required child and throws with its resource name when it is absent.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.gallery.R;

/**
 * Typed references to the albums list that slides over the gallery.
 */
public final class ViewAlbumsListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The layout root itself.
   */
  @NonNull
  public final FrameLayout albumsParentView;

  @NonNull
  public final RecyclerView albumsRecyclerView;

  private ViewAlbumsListBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout albumsParentView, @NonNull RecyclerView albumsRecyclerView) {
    this.rootView = rootView;
    this.albumsParentView = albumsParentView;
    this.albumsRecyclerView = albumsRecyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAlbumsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_albums_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAlbumsListBinding bind(@NonNull View rootView) {
    // Only the RecyclerView is looked up. When it is missing, the error carries its resource name
    // at once rather than leaving a null field to fail later.
    int id = R.id.albumsRecyclerView;
    RecyclerView albumsRecyclerView = ViewBindings.findChildViewById(rootView, id);
    if (albumsRecyclerView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The same root fills both rootView and albumsParentView, so it must be a FrameLayout or the
    // cast throws.
    return new ViewAlbumsListBinding((FrameLayout) rootView, (FrameLayout) rootView, albumsRecyclerView);
  }
}
