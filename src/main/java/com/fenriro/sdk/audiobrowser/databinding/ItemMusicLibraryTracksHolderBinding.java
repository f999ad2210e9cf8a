/*
 * Binds the tracks holder layout: a header text and a view-all text inside a LinearLayoutCompat
 * root that also serves as tracksLayout. inflate builds R.layout.item_music_library_tracks_holder
 * and passes it to bind. bind looks up tracksHeader, takes tracksLayout from the root, then looks
 * up viewAllButton, throwing with the first absent id's name.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.audiobrowser.R;

public final class ItemMusicLibraryTracksHolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView tracksHeader;

  /**
   * Refers to the root view itself, not to a child, since bind assigns it from rootView.
   */
  @NonNull
  public final LinearLayoutCompat tracksLayout;

  @NonNull
  public final TextView viewAllButton;

  private ItemMusicLibraryTracksHolderBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView tracksHeader, @NonNull LinearLayoutCompat tracksLayout,
      @NonNull TextView viewAllButton) {
    this.rootView = rootView;
    this.tracksHeader = tracksHeader;
    this.tracksLayout = tracksLayout;
    this.viewAllButton = viewAllButton;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicLibraryTracksHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicLibraryTracksHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the holder root; attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_music_library_tracks_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicLibraryTracksHolderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.tracksHeader;
      TextView tracksHeader = ViewBindings.findChildViewById(rootView, id);
      if (tracksHeader == null) {
        break missingId;
      }

      // Taken from the root, not looked up, so it cannot trigger the break. The cast runs only
      // after tracksHeader is found, so when that header is missing the missing-view exception
      // comes first.
      LinearLayoutCompat tracksLayout = (LinearLayoutCompat) rootView;

      id = R.id.viewAllButton;
      TextView viewAllButton = ViewBindings.findChildViewById(rootView, id);
      if (viewAllButton == null) {
        break missingId;
      }

      return new ItemMusicLibraryTracksHolderBinding((LinearLayoutCompat) rootView, tracksHeader,
          tracksLayout, viewAllButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
