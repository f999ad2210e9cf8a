/*
 * Holds typed references to the views of the gallery page layout, so they are found once instead
 * of on every use. inflate builds the layout and hands its root to bind. bind finds each required
 * child by id and fails with the resource name of the first one missing. The root itself serves as
 * galleryParentView, so it must be a FrameLayout.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.gallery.R;

/**
 * Typed references to the views of one gallery page: the grid, the empty state and the loading
 * indicator.
 */
public final class FragmentGalleryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView galleryEmptyTitleView;

  @NonNull
  public final LinearLayout galleryEmptyView;

  /**
   * The layout root itself.
   */
  @NonNull
  public final FrameLayout galleryParentView;

  @NonNull
  public final RecyclerView galleryRecyclerView;

  @NonNull
  public final ProgressBar loadingTrobber;

  private FragmentGalleryBinding(@NonNull FrameLayout rootView,
      @NonNull TextView galleryEmptyTitleView, @NonNull LinearLayout galleryEmptyView,
      @NonNull FrameLayout galleryParentView, @NonNull RecyclerView galleryRecyclerView,
      @NonNull ProgressBar loadingTrobber) {
    this.rootView = rootView;
    this.galleryEmptyTitleView = galleryEmptyTitleView;
    this.galleryEmptyView = galleryEmptyView;
    this.galleryParentView = galleryParentView;
    this.galleryRecyclerView = galleryRecyclerView;
    this.loadingTrobber = loadingTrobber;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToParent false lets it supply layout params without adding the
    // view, so adding it stays up to the next step.
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id in id, so breaking out of this block leaves the id of the
    // missing view for the error message below. The lookups run in order, so only the first
    // missing view is reported.
    missingId: {
      id = R.id.galleryEmptyTitleView;
      TextView galleryEmptyTitleView = ViewBindings.findChildViewById(rootView, id);
      if (galleryEmptyTitleView == null) {
        break missingId;
      }

      id = R.id.galleryEmptyView;
      LinearLayout galleryEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (galleryEmptyView == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because it is both the binding's root and
      // galleryParentView. A root that is not a FrameLayout fails here with a ClassCastException.
      FrameLayout galleryParentView = (FrameLayout) rootView;

      id = R.id.galleryRecyclerView;
      RecyclerView galleryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (galleryRecyclerView == null) {
        break missingId;
      }

      id = R.id.loadingTrobber;
      ProgressBar loadingTrobber = ViewBindings.findChildViewById(rootView, id);
      if (loadingTrobber == null) {
        break missingId;
      }

      return new FragmentGalleryBinding((FrameLayout) rootView, galleryEmptyTitleView,
          galleryEmptyView, galleryParentView, galleryRecyclerView, loadingTrobber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
