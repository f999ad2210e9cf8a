/*
 * Wraps the recent-music layout so callers get typed, non-null references to its header and
 * message texts, two Groups, a circular progress indicator with its background view, and a
 * RecyclerView. The inflate overloads build the view tree from
 * R.layout.fragment_recent_music_library and pass it to bind. bind looks up each child by id in a
 * fixed order and either builds the instance or throws, naming the first id it could not find.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class FragmentRecentMusicLibraryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView noRecentHeader;

  @NonNull
  public final TextView noRecentMessage;

  /**
   * noRecentTracks and progress are ConstraintLayout Groups, so changing a Group's visibility
   * changes every view it references in one call.
   */
  @NonNull
  public final Group noRecentTracks;

  @NonNull
  public final Group progress;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final View progressBarBackground;

  @NonNull
  public final RecyclerView recentRecycler;

  /**
   * Private, so instances come only from bind, after every child lookup has succeeded.
   */
  private FragmentRecentMusicLibraryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView noRecentHeader, @NonNull TextView noRecentMessage,
      @NonNull Group noRecentTracks, @NonNull Group progress,
      @NonNull CircularProgressIndicator progressBar, @NonNull View progressBarBackground,
      @NonNull RecyclerView recentRecycler) {
    this.rootView = rootView;
    this.noRecentHeader = noRecentHeader;
    this.noRecentMessage = noRecentMessage;
    this.noRecentTracks = noRecentTracks;
    this.progress = progress;
    this.progressBar = progressBar;
    this.progressBarBackground = progressBarBackground;
    this.recentRecycler = recentRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecentMusicLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container until the caller
    // attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecentMusicLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the view returned is the inflated root rather than the
    // parent, which is what bind needs; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_recent_music_library, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecentMusicLibraryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Example: if both noRecentHeader and noRecentMessage are absent, the first check breaks out
    // with id still set to noRecentHeader, so that is the name reported.
    missingId: {
      id = R.id.noRecentHeader;
      TextView noRecentHeader = ViewBindings.findChildViewById(rootView, id);
      if (noRecentHeader == null) {
        break missingId;
      }

      id = R.id.noRecentMessage;
      TextView noRecentMessage = ViewBindings.findChildViewById(rootView, id);
      if (noRecentMessage == null) {
        break missingId;
      }

      id = R.id.noRecentTracks;
      Group noRecentTracks = ViewBindings.findChildViewById(rootView, id);
      if (noRecentTracks == null) {
        break missingId;
      }

      id = R.id.progress;
      Group progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarBackground;
      View progressBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (progressBarBackground == null) {
        break missingId;
      }

      id = R.id.recentRecycler;
      RecyclerView recentRecycler = ViewBindings.findChildViewById(rootView, id);
      if (recentRecycler == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException instead of
      // the missing-view message.
      return new FragmentRecentMusicLibraryBinding((ConstraintLayout) rootView, noRecentHeader,
          noRecentMessage, noRecentTracks, progress, progressBar, progressBarBackground,
          recentRecycler);
    }
    // getResourceName turns the numeric id back into its resource name, so the exception says
    // which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
