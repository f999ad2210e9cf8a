/*
 * Binds the categories layout, a FrameLayout holding a RecyclerView and a ProgressBar, to typed
 * fields. Callers either inflate the layout through one of the inflate methods, which both end in
 * bind, or pass an already inflated root straight to bind. bind looks each child up by id in a
 * fixed order and fails fast on the first one it can't find, so a built instance always holds
 * non-null views.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.audiobrowser.R;

/**
 * Typed references to the grid and progress of the V2 categories screen.
 */
public final class FragmentAudioBrowserV2CategoriesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView categoriesRecycler;

  @NonNull
  public final ProgressBar progress;

  /**
   * Private so that instances come only from bind, after every view has been found.
   */
  private FragmentAudioBrowserV2CategoriesBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView categoriesRecycler, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.categoriesRecycler = categoriesRecycler;
    this.progress = progress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioBrowserV2CategoriesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioBrowserV2CategoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while leaving attachToRoot false lets the inflater build the root's layout
    // params from parent without adding it. The addView below then attaches it only when asked, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_audio_browser_v2_categories, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioBrowserV2CategoriesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.categoriesRecycler;
      RecyclerView categoriesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (categoriesRecycler == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      return new FragmentAudioBrowserV2CategoriesBinding((FrameLayout) rootView, categoriesRecycler, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
