/*
 * Binds a volume screen on a LinearLayout root: close and done buttons, a seek bar, and title and
 * value labels, with no nested binding. inflate builds the tree and hands it to bind. bind checks
 * close, done, seek bar, title and value in that order and throws NullPointerException naming the
 * first id it cannot find. Only after all five are found does it build the instance through the
 * private constructor.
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

/**
 * Holds the views of fragment_edit_volume: the video volume's title, bar and value, and the close
 * and done buttons.
 */
public final class FragmentEditVolumeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button volumeCloseButton;

  @NonNull
  public final Button volumeDoneButton;

  /**
   * Typed as SeekBar, so a view with this id of another class fails in bind with
   * ClassCastException at the assignment.
   */
  @NonNull
  public final SeekBar videoVolumeSeekBar;

  @NonNull
  public final TextView videoVolumeTitle;

  @NonNull
  public final TextView videoVolumeValue;

  /**
   * Reached only from bind, after every lookup has returned non-null.
   */
  private FragmentEditVolumeBinding(@NonNull LinearLayout rootView,
      @NonNull Button volumeCloseButton, @NonNull Button volumeDoneButton,
      @NonNull SeekBar videoVolumeSeekBar, @NonNull TextView videoVolumeTitle,
      @NonNull TextView videoVolumeValue) {
    this.rootView = rootView;
    this.volumeCloseButton = volumeCloseButton;
    this.volumeDoneButton = volumeDoneButton;
    this.videoVolumeSeekBar = videoVolumeSeekBar;
    this.videoVolumeTitle = videoVolumeTitle;
    this.videoVolumeValue = videoVolumeValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditVolumeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching gives bind the layout's own root. When attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_edit_volume, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditVolumeBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each search, so breaking out leaves the failed id for the message.
    // For example, a missing videoVolumeTitle gives a message ending in that resource name, and
    // videoVolumeValue is never searched.
    missingId: {
      id = R.id.volumeCloseButton;
      Button volumeCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (volumeCloseButton == null) {
        break missingId;
      }
      id = R.id.volumeDoneButton;
      Button volumeDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (volumeDoneButton == null) {
        break missingId;
      }
      id = R.id.videoVolumeSeekBar;
      SeekBar videoVolumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (videoVolumeSeekBar == null) {
        break missingId;
      }
      id = R.id.videoVolumeTitle;
      TextView videoVolumeTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoVolumeTitle == null) {
        break missingId;
      }
      id = R.id.videoVolumeValue;
      TextView videoVolumeValue = ViewBindings.findChildViewById(rootView, id);
      if (videoVolumeValue == null) {
        break missingId;
      }
      // The LinearLayout cast throws ClassCastException if bind receives a root of another class.
      return new FragmentEditVolumeBinding((LinearLayout) rootView, volumeCloseButton,
          volumeDoneButton, videoVolumeSeekBar, videoVolumeTitle, videoVolumeValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
