/*
 * Binds a volume bottom sheet on a FrameLayout root. The sheet holds a touch-listening background,
 * a nested actions bar, a container, a type label, a seek bar and its value label. inflate builds
 * the tree and delegates to bind, which looks up six views in order and throws on the first one
 * absent. The actions bar is bound partway through that sequence with
 * EditV2BottomActionsBinding.bind, so its own children are checked before the views that follow it
 * here.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fenriro.sdk.veui.ui.editor.v2.MotionEventListenerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.veui.R;

/** Holds the views of edit_volume_v2_bottom_sheet. */
public final class EditVolumeV2BottomSheetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MotionEventListenerView backgroundView;

  /**
   * Nested binding over the included bar, reached through its cancelView, doneView and titleView.
   * The view carrying this id must be that bar's ConstraintLayout root, since the nested bind
   * casts it.
   */
  @NonNull
  public final EditV2BottomActionsBinding bottomActionsView;

  @NonNull
  public final LinearLayout containerView;

  @NonNull
  public final TextView editVolumeTypeView;

  @NonNull
  public final SeekBar volumeSeekbar;

  @NonNull
  public final TextView volumeValueTV;

  private EditVolumeV2BottomSheetBinding(@NonNull FrameLayout rootView, @NonNull MotionEventListenerView backgroundView, @NonNull EditV2BottomActionsBinding bottomActionsView, @NonNull LinearLayout containerView, @NonNull TextView editVolumeTypeView, @NonNull SeekBar volumeSeekbar, @NonNull TextView volumeValueTV) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.bottomActionsView = bottomActionsView;
    this.containerView = containerView;
    this.editVolumeTypeView = editVolumeTypeView;
    this.volumeSeekbar = volumeSeekbar;
    this.volumeValueTV = volumeValueTV;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditVolumeV2BottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the sheet's own root. Attaching, when requested,
    // happens afterwards through addView on a parent that must then be non-null.
    View root = inflater.inflate(R.layout.edit_volume_v2_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditVolumeV2BottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves the missing view's id behind. For
    // example, if volumeSeekbar is absent, id holds R.id.volumeSeekbar and the exception names
    // that resource.
    missingId: {
      id = R.id.backgroundView;
      // The generic result takes its type from this variable, so a view with this id of another
      // class fails here with ClassCastException rather than returning null.
      MotionEventListenerView backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.bottomActionsView;
      View bottomActionsViewView = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionsViewView == null) {
        break missingId;
      }
      // This runs before containerView and the later views are looked up. A missing cancel, done
      // or title view inside the bar therefore throws from the nested bind first, naming that
      // inner id.
      EditV2BottomActionsBinding bottomActionsView = EditV2BottomActionsBinding.bind(bottomActionsViewView);

      id = R.id.containerView;
      LinearLayout containerView = ViewBindings.findChildViewById(rootView, id);
      if (containerView == null) {
        break missingId;
      }

      id = R.id.editVolumeTypeView;
      TextView editVolumeTypeView = ViewBindings.findChildViewById(rootView, id);
      if (editVolumeTypeView == null) {
        break missingId;
      }

      id = R.id.volumeSeekbar;
      SeekBar volumeSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (volumeSeekbar == null) {
        break missingId;
      }

      id = R.id.volumeValueTV;
      TextView volumeValueTV = ViewBindings.findChildViewById(rootView, id);
      if (volumeValueTV == null) {
        break missingId;
      }

      // Casting to FrameLayout throws ClassCastException if bind was handed a root of another
      // class.
      return new EditVolumeV2BottomSheetBinding((FrameLayout) rootView, backgroundView, bottomActionsView, containerView, editVolumeTypeView, volumeSeekbar, volumeValueTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
