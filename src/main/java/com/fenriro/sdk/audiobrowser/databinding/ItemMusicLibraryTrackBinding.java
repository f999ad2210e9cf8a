/*
 * Binds one track row to typed fields: a FrameLayout root plus fifteen views found by id. These
 * cover the row container and background, the tap area, cover and play-stop images, title,
 * subtitle and length texts, warning and bookmark images, a buttons container with accept and
 * cancel images, a circular download indicator and a linear track progress bar. bind resolves them
 * in declaration order and throws on the first one missing, so a returned binding has every field
 * set. Both inflate methods only build the view tree and pass its root to bind.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.audiobrowser.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Typed references to the views of one track row: cover, play state, texts, bookmark and the accept, cancel and download controls.
 */
public final class ItemMusicLibraryTrackBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Named like the root but a separate ConstraintLayout found by id; getRoot returns the outer
   * FrameLayout, not this.
   */
  @NonNull
  public final ConstraintLayout trackRootView;

  /**
   * Declared as plain View, so any view type carrying this id in the layout satisfies the lookup.
   */
  @NonNull
  public final View background;

  @NonNull
  public final LinearLayout trackTapArea;

  /**
   * AppCompatImageView fields require the layout's views with these ids to be that class or a
   * subclass, or assignment from the generic lookup throws ClassCastException.
   */
  @NonNull
  public final AppCompatImageView trackCover;

  @NonNull
  public final AppCompatImageView playStopView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView trackLength;

  @NonNull
  public final AppCompatImageView warningImageView;

  @NonNull
  public final AppCompatImageView trackBookmark;

  @NonNull
  public final FrameLayout buttonsContainer;

  @NonNull
  public final AppCompatImageView trackAccept;

  @NonNull
  public final AppCompatImageView trackCancel;

  /**
   * Two progress indicators with different types: a circular one for download and a linear one for
   * the track. Swapping their ids in the layout would fail the typed assignments in bind.
   */
  @NonNull
  public final CircularProgressIndicator downloadProgress;

  @NonNull
  public final LinearProgressIndicator trackProgress;

  /**
   * Sixteen arguments in the order bind finds them, with the root first; only bind calls this,
   * after each lookup returned non-null.
   */
  private ItemMusicLibraryTrackBinding(@NonNull FrameLayout rootView, @NonNull ConstraintLayout trackRootView, @NonNull View background, @NonNull LinearLayout trackTapArea, @NonNull AppCompatImageView trackCover, @NonNull AppCompatImageView playStopView, @NonNull TextView title, @NonNull TextView subtitle, @NonNull TextView trackLength, @NonNull AppCompatImageView warningImageView, @NonNull AppCompatImageView trackBookmark, @NonNull FrameLayout buttonsContainer, @NonNull AppCompatImageView trackAccept, @NonNull AppCompatImageView trackCancel, @NonNull CircularProgressIndicator downloadProgress, @NonNull LinearProgressIndicator trackProgress) {
    this.rootView = rootView;
    this.trackRootView = trackRootView;
    this.background = background;
    this.trackTapArea = trackTapArea;
    this.trackCover = trackCover;
    this.playStopView = playStopView;
    this.title = title;
    this.subtitle = subtitle;
    this.trackLength = trackLength;
    this.warningImageView = warningImageView;
    this.trackBookmark = trackBookmark;
    this.buttonsContainer = buttonsContainer;
    this.trackAccept = trackAccept;
    this.trackCancel = trackCancel;
    this.downloadProgress = downloadProgress;
    this.trackProgress = trackProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicLibraryTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicLibraryTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides layout params only; addView below attaches when the flag is true, which then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_music_library_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicLibraryTrackBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Each lookup below must succeed before the next runs; a complete row takes fifteen lookups,
      // and a miss ends the chain at once.
      id = R.id.trackRootView;
      ConstraintLayout trackRootView = ViewBindings.findChildViewById(rootView, id);
      if (trackRootView == null) {
        break missingId;
      }

      id = R.id.background;
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.trackTapArea;
      LinearLayout trackTapArea = ViewBindings.findChildViewById(rootView, id);
      if (trackTapArea == null) {
        break missingId;
      }

      id = R.id.trackCover;
      AppCompatImageView trackCover = ViewBindings.findChildViewById(rootView, id);
      if (trackCover == null) {
        break missingId;
      }

      id = R.id.playStopView;
      AppCompatImageView playStopView = ViewBindings.findChildViewById(rootView, id);
      if (playStopView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.trackLength;
      TextView trackLength = ViewBindings.findChildViewById(rootView, id);
      if (trackLength == null) {
        break missingId;
      }

      id = R.id.warningImageView;
      AppCompatImageView warningImageView = ViewBindings.findChildViewById(rootView, id);
      if (warningImageView == null) {
        break missingId;
      }

      id = R.id.trackBookmark;
      AppCompatImageView trackBookmark = ViewBindings.findChildViewById(rootView, id);
      if (trackBookmark == null) {
        break missingId;
      }

      id = R.id.buttonsContainer;
      FrameLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      // If trackAccept is missing, id is R.id.trackAccept at the break. trackCancel,
      // downloadProgress and trackProgress are then never looked up, and the message names
      // trackAccept alone, even if later ids are absent too.
      id = R.id.trackAccept;
      AppCompatImageView trackAccept = ViewBindings.findChildViewById(rootView, id);
      if (trackAccept == null) {
        break missingId;
      }

      id = R.id.trackCancel;
      AppCompatImageView trackCancel = ViewBindings.findChildViewById(rootView, id);
      if (trackCancel == null) {
        break missingId;
      }

      id = R.id.downloadProgress;
      CircularProgressIndicator downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.trackProgress;
      LinearProgressIndicator trackProgress = ViewBindings.findChildViewById(rootView, id);
      if (trackProgress == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded; the outer root must be a FrameLayout for
      // this cast.
      return new ItemMusicLibraryTrackBinding((FrameLayout) rootView, trackRootView, background, trackTapArea, trackCover, playStopView, title, subtitle, trackLength, warningImageView, trackBookmark, buttonsContainer, trackAccept, trackCancel, downloadProgress, trackProgress);
    }
    // getResourceName expands the failed id to its full resource name, so the message identifies
    // the layout entry that lacks the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
