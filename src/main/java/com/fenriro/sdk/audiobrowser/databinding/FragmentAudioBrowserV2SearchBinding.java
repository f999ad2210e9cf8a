/*
 * Binds the search layout, a LinearLayout holding a MusicLibrarySearchView, a progress bar, a
 * no-matches text and the result RecyclerView, to typed fields. Every inflate call goes through
 * bind, which resolves the four children by id in that order. It either returns a binding whose
 * fields are all non-null or throws naming the first id it could not resolve. The binding keeps no
 * other state: its fields are final and point at views in the inflated tree.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.audiobrowser.R;
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget.MusicLibrarySearchView;

/**
 * Typed references to the search field, progress, result list and no-match view of the V2 search screen.
 */
public final class FragmentAudioBrowserV2SearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as the custom search view type, so the layout's view with this id must be that class
   * or a subclass, or assigning the generic lookup's result throws ClassCastException.
   */
  @NonNull
  public final MusicLibrarySearchView searchView;

  @NonNull
  public final ProgressBar searchProgress;

  @NonNull
  public final TextView noMatchesView;

  @NonNull
  public final RecyclerView searchRecycler;

  private FragmentAudioBrowserV2SearchBinding(@NonNull LinearLayout rootView, @NonNull MusicLibrarySearchView searchView, @NonNull ProgressBar searchProgress, @NonNull TextView noMatchesView, @NonNull RecyclerView searchRecycler) {
    this.rootView = rootView;
    this.searchView = searchView;
    this.searchProgress = searchProgress;
    this.noMatchesView = noMatchesView;
    this.searchRecycler = searchRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioBrowserV2SearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build layout params from, so the root's layout_
    // attributes are not applied until a container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioBrowserV2SearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_audio_browser_v2_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioBrowserV2SearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.searchView;
      MusicLibrarySearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.searchProgress;
      ProgressBar searchProgress = ViewBindings.findChildViewById(rootView, id);
      if (searchProgress == null) {
        break missingId;
      }

      id = R.id.noMatchesView;
      TextView noMatchesView = ViewBindings.findChildViewById(rootView, id);
      if (noMatchesView == null) {
        break missingId;
      }

      id = R.id.searchRecycler;
      RecyclerView searchRecycler = ViewBindings.findChildViewById(rootView, id);
      if (searchRecycler == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the root itself must be a LinearLayout for
      // the cast.
      return new FragmentAudioBrowserV2SearchBinding((LinearLayout) rootView, searchView, searchProgress, noMatchesView, searchRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
