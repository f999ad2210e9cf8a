/*
 * Binds the V1 browser layout to typed fields. inflate builds the layout and passes the root to
 * bind. bind looks up each required child by id, in field order, and either returns a binding that
 * holds all of them or throws, naming the first id it could not find. A binding therefore exists
 * only with every public field non-null, and only when the layout root is a LinearLayout.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
 * Typed references to the header, active track, search, error views and list of the V1 browser.
 */
public final class FragmentAudioBrowserBinding implements ViewBinding {
  /**
   * Private, and reached through getRoot, the ViewBinding entry point.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView audioBrowserCloseView;

  @NonNull
  public final TextView audioBrowserTitleView;

  @NonNull
  public final TextView audioBrowserLibraryView;

  @NonNull
  public final LinearLayout audioBrowserCameraTrackContainer;

  @NonNull
  public final ImageView audioBrowserCameraTrackIconView;

  @NonNull
  public final TextView audioBrowserCameraTrackName;

  @NonNull
  public final ImageView audioBrowserCameraTrackResetBtn;

  /**
   * The view with this id must be a MusicLibrarySearchView or a subclass; the generic lookup in
   * bind casts to the field type and throws ClassCastException otherwise.
   */
  @NonNull
  public final MusicLibrarySearchView audioBrowserTrackSearch;

  @NonNull
  public final TextView errorView;

  @NonNull
  public final LinearLayout audioBrowserConnectionErrorView;

  @NonNull
  public final TextView audioBrowserConnectionErrorBtn;

  @NonNull
  public final ProgressBar audioBrowserConnectionErrorProgressBar;

  @NonNull
  public final RecyclerView audioBrowserTrackList;

  /**
   * Private, so instances come only from bind, after every view has passed its null check.
   */
  private FragmentAudioBrowserBinding(@NonNull LinearLayout rootView, @NonNull ImageView audioBrowserCloseView, @NonNull TextView audioBrowserTitleView, @NonNull TextView audioBrowserLibraryView, @NonNull LinearLayout audioBrowserCameraTrackContainer, @NonNull ImageView audioBrowserCameraTrackIconView, @NonNull TextView audioBrowserCameraTrackName, @NonNull ImageView audioBrowserCameraTrackResetBtn, @NonNull MusicLibrarySearchView audioBrowserTrackSearch, @NonNull TextView errorView, @NonNull LinearLayout audioBrowserConnectionErrorView, @NonNull TextView audioBrowserConnectionErrorBtn, @NonNull ProgressBar audioBrowserConnectionErrorProgressBar, @NonNull RecyclerView audioBrowserTrackList) {
    this.rootView = rootView;
    this.audioBrowserCloseView = audioBrowserCloseView;
    this.audioBrowserTitleView = audioBrowserTitleView;
    this.audioBrowserLibraryView = audioBrowserLibraryView;
    this.audioBrowserCameraTrackContainer = audioBrowserCameraTrackContainer;
    this.audioBrowserCameraTrackIconView = audioBrowserCameraTrackIconView;
    this.audioBrowserCameraTrackName = audioBrowserCameraTrackName;
    this.audioBrowserCameraTrackResetBtn = audioBrowserCameraTrackResetBtn;
    this.audioBrowserTrackSearch = audioBrowserTrackSearch;
    this.errorView = errorView;
    this.audioBrowserConnectionErrorView = audioBrowserConnectionErrorView;
    this.audioBrowserConnectionErrorBtn = audioBrowserConnectionErrorBtn;
    this.audioBrowserConnectionErrorProgressBar = audioBrowserConnectionErrorProgressBar;
    this.audioBrowserTrackList = audioBrowserTrackList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's own layout_ attributes are not applied until a caller
    // adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so parent supplies the layout params; attaching
    // is done by hand below, so bind still receives the layout root and not the parent.
    View root = inflater.inflate(R.layout.fragment_audio_browser, parent, false);
    // A null parent with attachToParent set throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioBrowserBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // The label and the String below share a name, which Java allows because labels are kept apart
    // from variables. Each null check breaks out with id still set to the view it was looking for.
    missingId: {
      // findChildViewById searches the children of rootView, not rootView itself.
      id = R.id.audioBrowserCloseView;
      ImageView audioBrowserCloseView = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserCloseView == null) {
        break missingId;
      }

      id = R.id.audioBrowserTitleView;
      TextView audioBrowserTitleView = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserTitleView == null) {
        break missingId;
      }

      id = R.id.audioBrowserLibraryView;
      TextView audioBrowserLibraryView = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserLibraryView == null) {
        break missingId;
      }

      id = R.id.audioBrowserCameraTrackContainer;
      LinearLayout audioBrowserCameraTrackContainer = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserCameraTrackContainer == null) {
        break missingId;
      }

      id = R.id.audioBrowserCameraTrackIconView;
      ImageView audioBrowserCameraTrackIconView = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserCameraTrackIconView == null) {
        break missingId;
      }

      id = R.id.audioBrowserCameraTrackName;
      TextView audioBrowserCameraTrackName = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserCameraTrackName == null) {
        break missingId;
      }

      id = R.id.audioBrowserCameraTrackResetBtn;
      ImageView audioBrowserCameraTrackResetBtn = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserCameraTrackResetBtn == null) {
        break missingId;
      }

      id = R.id.audioBrowserTrackSearch;
      MusicLibrarySearchView audioBrowserTrackSearch = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserTrackSearch == null) {
        break missingId;
      }

      id = R.id.errorView;
      TextView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.audioBrowserConnectionErrorView;
      LinearLayout audioBrowserConnectionErrorView = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserConnectionErrorView == null) {
        break missingId;
      }

      id = R.id.audioBrowserConnectionErrorBtn;
      TextView audioBrowserConnectionErrorBtn = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserConnectionErrorBtn == null) {
        break missingId;
      }

      id = R.id.audioBrowserConnectionErrorProgressBar;
      ProgressBar audioBrowserConnectionErrorProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserConnectionErrorProgressBar == null) {
        break missingId;
      }

      id = R.id.audioBrowserTrackList;
      RecyclerView audioBrowserTrackList = ViewBindings.findChildViewById(rootView, id);
      if (audioBrowserTrackList == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout; any other root type throws ClassCastException
      // here.
      return new FragmentAudioBrowserBinding((LinearLayout) rootView, audioBrowserCloseView, audioBrowserTitleView, audioBrowserLibraryView, audioBrowserCameraTrackContainer, audioBrowserCameraTrackIconView, audioBrowserCameraTrackName, audioBrowserCameraTrackResetBtn, audioBrowserTrackSearch, errorView, audioBrowserConnectionErrorView, audioBrowserConnectionErrorBtn, audioBrowserConnectionErrorProgressBar, audioBrowserTrackList);
    }
    // Reached only through a break. getResourceName turns the int into its full name, such as
    // "<package>:id/errorView", for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required view fails here, when it is bound, not later when the view is
    // first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
