/*
 * Gives typed access to the views of the timeline editor fragment's layout. inflate builds the
 * view tree without attaching it, adds it to the given parent only when asked, and hands the root
 * to bind. bind looks up seven required children by id and throws as soon as one is absent.
 * Otherwise it passes them to the private constructor, which fetches four more views from the root
 * on its own. An instance holds only final references and does no work after construction, so
 * callers read its public fields once inflate or bind returns.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.music.VoiceRecordingButton;
import com.fenriro.sdk.veui.ui.PlaybackControllerView;
import com.fenriro.sdk.veui.ui.widget.BoardView;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView;

/** Holds the views of fragment_timeline_editor: the player's surface with the effects board, the playback bar, the timeline and the action buttons. */
public final class FragmentTimelineEditorBinding implements ViewBinding {
  /**
   * The layout's outermost view, returned by getRoot; bind casts whatever view it receives to
   * FrameLayout, so a root of any other type fails there with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout timelineEffectEditorParentView;

  @NonNull
  public final SurfaceView timelineEffectEditorSurfaceView;

  @NonNull
  public final BoardView timelineEffectEditorBoardView;

  @NonNull
  public final PlaybackControllerView playbackView;

  @NonNull
  public final FrameLayout timelineEffectEditorVideoTimelineParentView;

  @NonNull
  public final TimelineContainerView timelineEffectEditorVideoTimelineView;

  @NonNull
  public final RecyclerView timelineEffectEditorActionButtonsRecyclerView;

  @NonNull
  public final FrameLayout effectEditorParentView;

  /** The music editor's: the buttons' container and the voice-over controls. */
  @NonNull
  public final FrameLayout timelineEffectEditorActionButtonsContainer;

  @NonNull
  public final FrameLayout timelineEffectEditorVoiceRecordingContainer;

  @NonNull
  public final VoiceRecordingButton timelineEffectEditorVoiceRecordingBtn;

  @NonNull
  public final Button voiceRecordingControllerUndoButton;

  /**
   * Only bind calls this, and only after each of the seven child arguments has been found
   * non-null.
   */
  private FragmentTimelineEditorBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout timelineEffectEditorParentView, @NonNull SurfaceView timelineEffectEditorSurfaceView, @NonNull BoardView timelineEffectEditorBoardView, @NonNull PlaybackControllerView playbackView, @NonNull FrameLayout timelineEffectEditorVideoTimelineParentView, @NonNull TimelineContainerView timelineEffectEditorVideoTimelineView, @NonNull RecyclerView timelineEffectEditorActionButtonsRecyclerView) {
    this.rootView = rootView;
    // The root doubles as effectEditorParentView, so this field and getRoot return the same
    // FrameLayout.
    this.effectEditorParentView = rootView;
    this.timelineEffectEditorParentView = timelineEffectEditorParentView;
    this.timelineEffectEditorSurfaceView = timelineEffectEditorSurfaceView;
    this.timelineEffectEditorBoardView = timelineEffectEditorBoardView;
    this.playbackView = playbackView;
    this.timelineEffectEditorVideoTimelineParentView = timelineEffectEditorVideoTimelineParentView;
    this.timelineEffectEditorVideoTimelineView = timelineEffectEditorVideoTimelineView;
    this.timelineEffectEditorActionButtonsRecyclerView = timelineEffectEditorActionButtonsRecyclerView;
    // These four views are fetched with findViewById on the root here rather than in bind, so they
    // take no part in bind's missing-id check.
    this.timelineEffectEditorActionButtonsContainer = rootView.findViewById(R.id.timelineEffectEditorActionButtonsContainer);
    this.timelineEffectEditorVoiceRecordingContainer = rootView.findViewById(R.id.timelineEffectEditorVoiceRecordingContainer);
    this.timelineEffectEditorVoiceRecordingBtn = rootView.findViewById(R.id.timelineEffectEditorVoiceRecordingBtn);
    this.voiceRecordingControllerUndoButton = rootView.findViewById(R.id.voiceRecordingControllerUndoButton);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTimelineEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding the view below keeps one path into bind; a
    // non-null parent still supplies the layout params for the root.
    View root = inflater.inflate(R.layout.fragment_timeline_editor, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTimelineEditorBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of this labeled block leaves id
    // naming the first view that was not found.
    missingId: {
      id = R.id.timelineEffectEditorParentView;
      LinearLayout timelineEffectEditorParentView = ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectEditorParentView == null) {
        break missingId;
      }
      id = R.id.timelineEffectEditorSurfaceView;
      SurfaceView timelineEffectEditorSurfaceView = ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectEditorSurfaceView == null) {
        break missingId;
      }
      id = R.id.timelineEffectEditorBoardView;
      BoardView timelineEffectEditorBoardView = ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectEditorBoardView == null) {
        break missingId;
      }
      id = R.id.playbackView;
      PlaybackControllerView playbackView = ViewBindings.findChildViewById(rootView, id);
      if (playbackView == null) {
        break missingId;
      }
      id = R.id.timelineEffectEditorVideoTimelineParentView;
      FrameLayout timelineEffectEditorVideoTimelineParentView = ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectEditorVideoTimelineParentView == null) {
        break missingId;
      }
      id = R.id.timelineEffectEditorVideoTimelineView;
      TimelineContainerView timelineEffectEditorVideoTimelineView = ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectEditorVideoTimelineView == null) {
        break missingId;
      }
      id = R.id.timelineEffectEditorActionButtonsRecyclerView;
      RecyclerView timelineEffectEditorActionButtonsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectEditorActionButtonsRecyclerView == null) {
        break missingId;
      }
      // Reached only when every one of the seven lookups returned a view.
      return new FragmentTimelineEditorBinding((FrameLayout) rootView, timelineEffectEditorParentView, timelineEffectEditorSurfaceView, timelineEffectEditorBoardView, playbackView, timelineEffectEditorVideoTimelineParentView, timelineEffectEditorVideoTimelineView, timelineEffectEditorActionButtonsRecyclerView);
    }
    // Example: if the board view is absent, the search stops at the third lookup with id equal to
    // R.id.timelineEffectEditorBoardView, and getResourceName turns it into the full resource name
    // used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
