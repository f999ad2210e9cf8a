/*
 * Binds one recommended-track item layout of the AutoCut music list to typed fields. inflate
 * inflates without attaching, optionally adds the view to the parent, and then defers to bind.
 * bind requires all seven child ids in a fixed order, from the adjust-sound button through to the
 * progress bar. It throws a NullPointerException naming the first missing one, and otherwise
 * builds an instance whose fields never change afterwards.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

/**
 * Holds the views of item_autocut_music, one recommended track of the editor's AutoCut music.
 */
public final class ItemAutocutMusicBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given view to LinearLayout, so any other root type fails
   * with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView adjustSoundBtn;

  @NonNull
  public final TextView artistName;

  @NonNull
  public final LinearLayout clickArea;

  @NonNull
  public final ImageView playStopView;

  @NonNull
  public final ImageView trackCover;

  @NonNull
  public final TextView trackName;

  @NonNull
  public final ProgressBar trackProgress;

  /**
   * Private so that instances come only from bind, which has already checked every child argument
   * for null.
   */
  private ItemAutocutMusicBinding(@NonNull LinearLayout rootView, @NonNull ImageView adjustSoundBtn,
      @NonNull TextView artistName, @NonNull LinearLayout clickArea, @NonNull ImageView playStopView,
      @NonNull ImageView trackCover, @NonNull TextView trackName, @NonNull ProgressBar trackProgress) {
    this.rootView = rootView;
    this.adjustSoundBtn = adjustSoundBtn;
    this.artistName = artistName;
    this.clickArea = clickArea;
    this.playStopView = playStopView;
    this.trackCover = trackCover;
    this.trackName = trackName;
    this.trackProgress = trackProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAutocutMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below rather than by the inflater, so every path reaches bind with
    // an unattached-or-added root.
    View root = inflater.inflate(R.layout.item_autocut_music, parent, false);
    // A true attachToParent needs a non-null parent, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAutocutMusicBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before searching, so breaking out of this block leaves id on the first
    // view not found; later views are not searched.
    missingId: {
      id = R.id.adjustSoundBtn;
      ImageView adjustSoundBtn = ViewBindings.findChildViewById(rootView, id);
      if (adjustSoundBtn == null) {
        break missingId;
      }

      id = R.id.artistName;
      TextView artistName = ViewBindings.findChildViewById(rootView, id);
      if (artistName == null) {
        break missingId;
      }

      id = R.id.clickArea;
      LinearLayout clickArea = ViewBindings.findChildViewById(rootView, id);
      if (clickArea == null) {
        break missingId;
      }

      id = R.id.playStopView;
      ImageView playStopView = ViewBindings.findChildViewById(rootView, id);
      if (playStopView == null) {
        break missingId;
      }

      id = R.id.trackCover;
      ImageView trackCover = ViewBindings.findChildViewById(rootView, id);
      if (trackCover == null) {
        break missingId;
      }

      id = R.id.trackName;
      TextView trackName = ViewBindings.findChildViewById(rootView, id);
      if (trackName == null) {
        break missingId;
      }

      id = R.id.trackProgress;
      ProgressBar trackProgress = ViewBindings.findChildViewById(rootView, id);
      if (trackProgress == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned a view.
      return new ItemAutocutMusicBinding((LinearLayout) rootView, adjustSoundBtn, artistName,
          clickArea, playStopView, trackCover, trackName, trackProgress);
    }
    // Example: if playStopView is missing, the fourth lookup breaks with id equal to
    // R.id.playStopView, and the message carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
