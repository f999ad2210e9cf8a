/*
 * Gives typed, non-null access to the views of the video preview layout. inflate loads
 * R.layout.fragment_video_preview_v2 and passes its root to bind. bind looks up each required
 * child by ID, casts the root for videoPreviewParentView, and builds the binding through the
 * private constructor. A missing child makes bind throw rather than return a partial binding.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.BoardView;

public final class FragmentVideoPreviewV2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final AppCompatButton editButton;

  @NonNull
  public final AppCompatButton nextButton;

  @NonNull
  public final AppCompatImageButton playButton;

  @NonNull
  public final AppCompatSeekBar playbackSeekbar;

  @NonNull
  public final AppCompatTextView playbackTextView;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final BoardView timelineEffectEditorBoardView;

  /**
   * Filled in bind from the root itself, not by an ID lookup, so it is the same ConstraintLayout
   * that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout videoPreviewParentView;

  /**
   * Private so the only way in is bind, which has verified every argument before calling.
   */
  private FragmentVideoPreviewV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton backButton, @NonNull AppCompatButton editButton,
      @NonNull AppCompatButton nextButton, @NonNull AppCompatImageButton playButton,
      @NonNull AppCompatSeekBar playbackSeekbar, @NonNull AppCompatTextView playbackTextView,
      @NonNull SurfaceView surfaceView, @NonNull BoardView timelineEffectEditorBoardView,
      @NonNull ConstraintLayout videoPreviewParentView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.editButton = editButton;
    this.nextButton = nextButton;
    this.playButton = playButton;
    this.playbackSeekbar = playbackSeekbar;
    this.playbackTextView = playbackTextView;
    this.surfaceView = surfaceView;
    this.timelineEffectEditorBoardView = timelineEffectEditorBoardView;
    this.videoPreviewParentView = videoPreviewParentView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoPreviewV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoPreviewV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false and added afterwards, so bind receives the layout's own root
    // rather than the parent that LayoutInflater returns on attach; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_video_preview_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoPreviewV2Binding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its ID kept in id.
    int id;
    // IDs are checked in the order below, so the one reported is the first that is absent. For
    // example, with both playButton and surfaceView missing, the break happens while id is
    // R.id.playButton.
    missingId: {
      id = R.id.backButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.editButton;
      AppCompatButton editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.nextButton;
      AppCompatButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.playButton;
      AppCompatImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.playbackSeekbar;
      AppCompatSeekBar playbackSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (playbackSeekbar == null) {
        break missingId;
      }

      id = R.id.playbackTextView;
      AppCompatTextView playbackTextView = ViewBindings.findChildViewById(rootView, id);
      if (playbackTextView == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.timelineEffectEditorBoardView;
      BoardView timelineEffectEditorBoardView = ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectEditorBoardView == null) {
        break missingId;
      }

      // Taken from the root by cast, not by lookup; a root that is not a ConstraintLayout fails
      // here with ClassCastException once all eight lookups have passed.
      ConstraintLayout videoPreviewParentView = (ConstraintLayout) rootView;

      return new FragmentVideoPreviewV2Binding((ConstraintLayout) rootView, backButton, editButton,
          nextButton, playButton, playbackSeekbar, playbackTextView, surfaceView,
          timelineEffectEditorBoardView, videoPreviewParentView);
    }
    // Reached only after a break; converts the saved numeric ID into its package:type/entry
    // resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
