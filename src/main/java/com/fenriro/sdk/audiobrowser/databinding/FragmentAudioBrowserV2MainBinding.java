/*
 * Binds the main browser layout, a FrameLayout with a search button, a progress bar, an
 * empty-state text and the main RecyclerView, to typed fields. inflate creates the view tree and
 * hands its root to bind, and bind can also wrap a root that was already inflated. Lookups run in
 * the order search button, progress, empty view, list, and stop at the first miss, so the thrown
 * message names exactly one id.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.audiobrowser.R;

/**
 * Typed references to the search button, list, progress and empty view of the V2 main screen.
 */
public final class FragmentAudioBrowserV2MainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView searchButton;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RecyclerView mainRecycler;

  private FragmentAudioBrowserV2MainBinding(@NonNull FrameLayout rootView, @NonNull TextView searchButton, @NonNull ProgressBar progress, @NonNull TextView emptyView, @NonNull RecyclerView mainRecycler) {
    this.rootView = rootView;
    this.searchButton = searchButton;
    this.progress = progress;
    this.emptyView = emptyView;
    this.mainRecycler = mainRecycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioBrowserV2MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioBrowserV2MainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params built by parent;
    // attachToParent true therefore needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.fragment_audio_browser_v2_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioBrowserV2MainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.searchButton;
      TextView searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // If searchButton and progress are found but emptyView is not, id holds R.id.emptyView when
      // the break runs, so the message names that view and mainRecycler is never looked up.
      id = R.id.emptyView;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.mainRecycler;
      RecyclerView mainRecycler = ViewBindings.findChildViewById(rootView, id);
      if (mainRecycler == null) {
        break missingId;
      }

      return new FragmentAudioBrowserV2MainBinding((FrameLayout) rootView, searchButton, progress, emptyView, mainRecycler);
    }
    // getResourceName turns the int id into its package:type/name form for the message; it runs
    // only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
