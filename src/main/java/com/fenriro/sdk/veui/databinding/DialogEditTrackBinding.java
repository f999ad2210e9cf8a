/*
 * Wraps the 13 required views of dialog_edit_track. Here the lookups run in the constructor: bind
 * casts the root to LinearLayout and constructs the binding, and each field is filled by find,
 * which throws on the first missing id. So, as with the other bindings, a returned binding has
 * every field set, or bind throws.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.music.MediaTrimmerView;

/** Holds the views of dialog_edit_track: the track's name, trimmer, times, volume and fades. */
public final class DialogEditTrackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout groupOfFades;

  @NonNull
  public final Button editTrackDoneBtn;

  @NonNull
  public final Button editTrackCloseBtn;

  @NonNull
  public final TextView editTrackName;

  @NonNull
  public final MediaTrimmerView trimmerView;

  @NonNull
  public final TextView audioPositionTextView;

  @NonNull
  public final TextView audioDurationTextView;

  @NonNull
  public final TextView audioFadeInValueView;

  @NonNull
  public final TextView audioFadeOutValueView;

  @NonNull
  public final SeekBar audioFadeInSeekBar;

  @NonNull
  public final SeekBar audioFadeOutSeekBar;

  @NonNull
  public final SeekBar audioVolumeSeekBar;

  @NonNull
  public final TextView editTrackVolumePercentView;

  /**
   * Fields are looked up in the order below, so when several ids are missing the exception names
   * the earliest one; for example, groupOfFades is reported before editTrackDoneBtn. A throw here
   * means bind returns nothing.
   */
  private DialogEditTrackBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.groupOfFades = find(rootView, R.id.groupOfFades);
    this.editTrackDoneBtn = find(rootView, R.id.editTrackDoneBtn);
    this.editTrackCloseBtn = find(rootView, R.id.editTrackCloseBtn);
    this.editTrackName = find(rootView, R.id.editTrackName);
    // find takes its type from the field it is assigned to. If the view at trimmerView is not a
    // MediaTrimmerView, this assignment throws ClassCastException, not NullPointerException.
    this.trimmerView = find(rootView, R.id.trimmerView);
    this.audioPositionTextView = find(rootView, R.id.audioPositionTextView);
    this.audioDurationTextView = find(rootView, R.id.audioDurationTextView);
    this.audioFadeInValueView = find(rootView, R.id.audioFadeInValueView);
    this.audioFadeOutValueView = find(rootView, R.id.audioFadeOutValueView);
    this.audioFadeInSeekBar = find(rootView, R.id.audioFadeInSeekBar);
    this.audioFadeOutSeekBar = find(rootView, R.id.audioFadeOutSeekBar);
    this.audioVolumeSeekBar = find(rootView, R.id.audioVolumeSeekBar);
    this.editTrackVolumePercentView = find(rootView, R.id.editTrackVolumePercentView);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives the new root; attaching with a null parent throws a
    // NullPointerException in addView.
    View root = inflater.inflate(R.layout.dialog_edit_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditTrackBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a LinearLayout throws
    // ClassCastException even when all 13 ids are present.
    return new DialogEditTrackBinding((LinearLayout) rootView);
  }

  /** The view with the id, or a NullPointerException naming the missing id. */
  @NonNull
  private static <T extends View> T find(@NonNull View rootView, int id) {
    // Searches beneath rootView, not rootView itself.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
