/*
 * Binds the view_editor_overlay layout: a FrameLayout root holding a surface, a board view,
 * navigation buttons, several panels of lists, buttons and seek bars, a timeline, an actions strip
 * and an included config viewer. inflate builds the tree, optionally adds it to a parent, and
 * calls bind. bind resolves 36 required references from the root in a fixed order, building the
 * nested ViewEditorConfigViewerBinding along the way, and throws a NullPointerException naming the
 * first id it cannot find. The private constructor runs only once every lookup has succeeded, so
 * every public field of an instance is set.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.core.ui.widget.TrackCutView;
import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.EditorActionsView;
import com.fenriro.sdk.veui.ui.widget.BoardView;

/** Holds the views of view_editor_overlay. */
public final class ViewEditorOverlayBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the very view passed to bind, cast to FrameLayout, so bind rejects
   * any other root type with ClassCastException after all lookups succeed.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout editorSurfaceParentView;

  /**
   * bind gets this through the generic findChildViewById, so a view with this id but another class
   * fails at the assignment with ClassCastException rather than with the missing-view message; the
   * same holds for every typed field here.
   */
  @NonNull
  public final SurfaceView editorSurfaceView;

  @NonNull
  public final BoardView editorBoardView;

  @NonNull
  public final Button editorBackView;

  @NonNull
  public final Button editorNextBtn;

  @NonNull
  public final TextView editorWaitView;

  /**
   * Panel container; its list, cancel, undo and done views are separate fields looked up from the
   * root, not from this container, so bind does not check that they actually sit inside it.
   */
  @NonNull
  public final LinearLayout editorVisualAndTimeEffectsParentView;

  @NonNull
  public final LinearLayout editorEffectsListView;

  @NonNull
  public final Button editorEffectsCancelBtn;

  @NonNull
  public final Button editorUndoBtn;

  @NonNull
  public final Button editorEffectsDoneBtn;

  /**
   * As with the other containers, its list, seek bar and buttons are found from the root
   * independently; bind only finds views and sets no state on them, so values such as this seek
   * bar's range are whatever the layout and later code give them.
   */
  @NonNull
  public final LinearLayout editorColorEffectsParentView;

  @NonNull
  public final LinearLayout editorColorsListView;

  @NonNull
  public final SeekBar editorLutIntensitySeekBar;

  @NonNull
  public final Button editorColorsCancelBtn;

  @NonNull
  public final Button editorColorsDoneBtn;

  /**
   * Container of the timeline area; the thumbs view, play button, timeline seek bar and duration
   * text after it are again found from the root, not from this container.
   */
  @NonNull
  public final FrameLayout editorTimelineEffectsView;

  @NonNull
  public final LinearLayout editorThumbsView;

  @NonNull
  public final Button editorPlayBtn;

  @NonNull
  public final SeekBar editorTimelineSeekBar;

  @NonNull
  public final TextView editorDurationText;

  /**
   * The scroll view and the LinearLayout after it are separate lookups; that one sits inside the
   * other is a layout fact bind does not verify.
   */
  @NonNull
  public final HorizontalScrollView editorActionsScrollView;

  @NonNull
  public final LinearLayout editorActionsParentView;

  @NonNull
  public final Button editorTrimBtn;

  /**
   * Resolved from the root like the trim button beside it, so moving it elsewhere in the tree
   * keeps bind working as long as it stays a descendant of the root; if the id occurs twice, the
   * first match in child order is used.
   */
  @NonNull
  public final EditorActionsView editorActionsView;

  /**
   * A nested binding rather than a view: its root is the view with id viewEditorConfigViewer,
   * reached through its getRoot, and its text view is already resolved by the time this binding
   * exists.
   */
  @NonNull
  public final ViewEditorConfigViewerBinding viewEditorConfigViewer;

  @NonNull
  public final LinearLayout editorAutoCutMusicParentView;

  @NonNull
  public final RecyclerView editorAutoCutMusicListView;

  @NonNull
  public final Button editorAutoCutMusicCancelBtn;

  @NonNull
  public final Button editorAutoCutMusicDoneBtn;

  /**
   * All six auto cut adjust views, including the two volume seek bars, are required; bind treats
   * no panel as optional, so a layout variant lacking any of them cannot be bound at all.
   */
  @NonNull
  public final LinearLayout editorAutoCutAdjustParentView;

  /**
   * bind only locates this TrackCutView and leaves its state as inflated.
   */
  @NonNull
  public final TrackCutView autoCutTrackCutView;

  @NonNull
  public final Button editorAutoCutAdjustCancelBtn;

  @NonNull
  public final Button editorAutoCutAdjustDoneBtn;

  @NonNull
  public final SeekBar editorAutoCutOriginalVolumeSeekBar;

  @NonNull
  public final SeekBar editorAutoCutSoundVolumeSeekBar;

  private ViewEditorOverlayBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout editorSurfaceParentView, @NonNull SurfaceView editorSurfaceView, @NonNull BoardView editorBoardView, @NonNull Button editorBackView, @NonNull Button editorNextBtn, @NonNull TextView editorWaitView, @NonNull LinearLayout editorVisualAndTimeEffectsParentView, @NonNull LinearLayout editorEffectsListView, @NonNull Button editorEffectsCancelBtn, @NonNull Button editorUndoBtn, @NonNull Button editorEffectsDoneBtn, @NonNull LinearLayout editorColorEffectsParentView, @NonNull LinearLayout editorColorsListView, @NonNull SeekBar editorLutIntensitySeekBar, @NonNull Button editorColorsCancelBtn, @NonNull Button editorColorsDoneBtn, @NonNull FrameLayout editorTimelineEffectsView, @NonNull LinearLayout editorThumbsView, @NonNull Button editorPlayBtn, @NonNull SeekBar editorTimelineSeekBar, @NonNull TextView editorDurationText, @NonNull HorizontalScrollView editorActionsScrollView, @NonNull LinearLayout editorActionsParentView, @NonNull Button editorTrimBtn, @NonNull EditorActionsView editorActionsView, @NonNull ViewEditorConfigViewerBinding viewEditorConfigViewer, @NonNull LinearLayout editorAutoCutMusicParentView, @NonNull RecyclerView editorAutoCutMusicListView, @NonNull Button editorAutoCutMusicCancelBtn, @NonNull Button editorAutoCutMusicDoneBtn, @NonNull LinearLayout editorAutoCutAdjustParentView, @NonNull TrackCutView autoCutTrackCutView, @NonNull Button editorAutoCutAdjustCancelBtn, @NonNull Button editorAutoCutAdjustDoneBtn, @NonNull SeekBar editorAutoCutOriginalVolumeSeekBar, @NonNull SeekBar editorAutoCutSoundVolumeSeekBar) {
    this.rootView = rootView;
    this.editorSurfaceParentView = editorSurfaceParentView;
    this.editorSurfaceView = editorSurfaceView;
    this.editorBoardView = editorBoardView;
    this.editorBackView = editorBackView;
    this.editorNextBtn = editorNextBtn;
    this.editorWaitView = editorWaitView;
    this.editorVisualAndTimeEffectsParentView = editorVisualAndTimeEffectsParentView;
    this.editorEffectsListView = editorEffectsListView;
    this.editorEffectsCancelBtn = editorEffectsCancelBtn;
    this.editorUndoBtn = editorUndoBtn;
    this.editorEffectsDoneBtn = editorEffectsDoneBtn;
    this.editorColorEffectsParentView = editorColorEffectsParentView;
    this.editorColorsListView = editorColorsListView;
    this.editorLutIntensitySeekBar = editorLutIntensitySeekBar;
    this.editorColorsCancelBtn = editorColorsCancelBtn;
    this.editorColorsDoneBtn = editorColorsDoneBtn;
    this.editorTimelineEffectsView = editorTimelineEffectsView;
    this.editorThumbsView = editorThumbsView;
    this.editorPlayBtn = editorPlayBtn;
    this.editorTimelineSeekBar = editorTimelineSeekBar;
    this.editorDurationText = editorDurationText;
    this.editorActionsScrollView = editorActionsScrollView;
    this.editorActionsParentView = editorActionsParentView;
    this.editorTrimBtn = editorTrimBtn;
    this.editorActionsView = editorActionsView;
    this.viewEditorConfigViewer = viewEditorConfigViewer;
    this.editorAutoCutMusicParentView = editorAutoCutMusicParentView;
    this.editorAutoCutMusicListView = editorAutoCutMusicListView;
    this.editorAutoCutMusicCancelBtn = editorAutoCutMusicCancelBtn;
    this.editorAutoCutMusicDoneBtn = editorAutoCutMusicDoneBtn;
    this.editorAutoCutAdjustParentView = editorAutoCutAdjustParentView;
    this.autoCutTrackCutView = autoCutTrackCutView;
    this.editorAutoCutAdjustCancelBtn = editorAutoCutAdjustCancelBtn;
    this.editorAutoCutAdjustDoneBtn = editorAutoCutAdjustDoneBtn;
    this.editorAutoCutOriginalVolumeSeekBar = editorAutoCutOriginalVolumeSeekBar;
    this.editorAutoCutSoundVolumeSeekBar = editorAutoCutSoundVolumeSeekBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditorOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root gets no parent-derived layout params and is never attached; the
    // caller adds it wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEditorOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only to generate fitting layout params for the root; attaching is done
    // by hand on the next lines, so attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.view_editor_overlay, parent, false);
    if (attachToParent) {
      // The root is added before bind runs, so if bind then throws for a missing view, the unbound
      // tree stays in parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEditorOverlayBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed lookup jump to one shared error path with break instead
    // of repeating the throw 36 times; leaving it normally is impossible because it ends in
    // return.
    missingId: {
      // Every lookup stores its id before searching, so on an early break id names the view that
      // was missing; with both editorPlayBtn and editorTrimBtn absent, the message names
      // editorPlayBtn because it is checked first.
      id = R.id.editorSurfaceParentView;
      // findChildViewById searches the root's descendants but not the root itself, so none of
      // these ids can be satisfied by the FrameLayout root.
      FrameLayout editorSurfaceParentView = ViewBindings.findChildViewById(rootView, id);
      if (editorSurfaceParentView == null) {
        break missingId;
      }

      id = R.id.editorSurfaceView;
      SurfaceView editorSurfaceView = ViewBindings.findChildViewById(rootView, id);
      if (editorSurfaceView == null) {
        break missingId;
      }

      id = R.id.editorBoardView;
      BoardView editorBoardView = ViewBindings.findChildViewById(rootView, id);
      if (editorBoardView == null) {
        break missingId;
      }

      id = R.id.editorBackView;
      Button editorBackView = ViewBindings.findChildViewById(rootView, id);
      if (editorBackView == null) {
        break missingId;
      }

      id = R.id.editorNextBtn;
      Button editorNextBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorNextBtn == null) {
        break missingId;
      }

      id = R.id.editorWaitView;
      TextView editorWaitView = ViewBindings.findChildViewById(rootView, id);
      if (editorWaitView == null) {
        break missingId;
      }

      id = R.id.editorVisualAndTimeEffectsParentView;
      LinearLayout editorVisualAndTimeEffectsParentView = ViewBindings.findChildViewById(rootView, id);
      if (editorVisualAndTimeEffectsParentView == null) {
        break missingId;
      }

      id = R.id.editorEffectsListView;
      LinearLayout editorEffectsListView = ViewBindings.findChildViewById(rootView, id);
      if (editorEffectsListView == null) {
        break missingId;
      }

      id = R.id.editorEffectsCancelBtn;
      Button editorEffectsCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorEffectsCancelBtn == null) {
        break missingId;
      }

      id = R.id.editorUndoBtn;
      Button editorUndoBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorUndoBtn == null) {
        break missingId;
      }

      id = R.id.editorEffectsDoneBtn;
      Button editorEffectsDoneBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorEffectsDoneBtn == null) {
        break missingId;
      }

      id = R.id.editorColorEffectsParentView;
      LinearLayout editorColorEffectsParentView = ViewBindings.findChildViewById(rootView, id);
      if (editorColorEffectsParentView == null) {
        break missingId;
      }

      id = R.id.editorColorsListView;
      LinearLayout editorColorsListView = ViewBindings.findChildViewById(rootView, id);
      if (editorColorsListView == null) {
        break missingId;
      }

      id = R.id.editorLutIntensitySeekBar;
      SeekBar editorLutIntensitySeekBar = ViewBindings.findChildViewById(rootView, id);
      if (editorLutIntensitySeekBar == null) {
        break missingId;
      }

      id = R.id.editorColorsCancelBtn;
      Button editorColorsCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorColorsCancelBtn == null) {
        break missingId;
      }

      id = R.id.editorColorsDoneBtn;
      Button editorColorsDoneBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorColorsDoneBtn == null) {
        break missingId;
      }

      id = R.id.editorTimelineEffectsView;
      FrameLayout editorTimelineEffectsView = ViewBindings.findChildViewById(rootView, id);
      if (editorTimelineEffectsView == null) {
        break missingId;
      }

      id = R.id.editorThumbsView;
      LinearLayout editorThumbsView = ViewBindings.findChildViewById(rootView, id);
      if (editorThumbsView == null) {
        break missingId;
      }

      id = R.id.editorPlayBtn;
      Button editorPlayBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorPlayBtn == null) {
        break missingId;
      }

      id = R.id.editorTimelineSeekBar;
      SeekBar editorTimelineSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (editorTimelineSeekBar == null) {
        break missingId;
      }

      id = R.id.editorDurationText;
      TextView editorDurationText = ViewBindings.findChildViewById(rootView, id);
      if (editorDurationText == null) {
        break missingId;
      }

      id = R.id.editorActionsScrollView;
      HorizontalScrollView editorActionsScrollView = ViewBindings.findChildViewById(rootView, id);
      if (editorActionsScrollView == null) {
        break missingId;
      }

      id = R.id.editorActionsParentView;
      LinearLayout editorActionsParentView = ViewBindings.findChildViewById(rootView, id);
      if (editorActionsParentView == null) {
        break missingId;
      }

      id = R.id.editorTrimBtn;
      Button editorTrimBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTrimBtn == null) {
        break missingId;
      }

      id = R.id.editorActionsView;
      EditorActionsView editorActionsView = ViewBindings.findChildViewById(rootView, id);
      if (editorActionsView == null) {
        break missingId;
      }

      // The included root is taken as a plain View so its type is checked by
      // ViewEditorConfigViewerBinding.bind, which casts it to ScrollView.
      id = R.id.viewEditorConfigViewer;
      View viewEditorConfigViewerRoot = ViewBindings.findChildViewById(rootView, id);
      if (viewEditorConfigViewerRoot == null) {
        break missingId;
      }
      // The nested layout is bound here, before the remaining lookups, so a missing
      // editorConfigViewerText throws from the nested bind with that id even if later views such
      // as editorAutoCutMusicParentView are missing as well.
      ViewEditorConfigViewerBinding viewEditorConfigViewer = ViewEditorConfigViewerBinding.bind(viewEditorConfigViewerRoot);

      id = R.id.editorAutoCutMusicParentView;
      LinearLayout editorAutoCutMusicParentView = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutMusicParentView == null) {
        break missingId;
      }

      id = R.id.editorAutoCutMusicListView;
      RecyclerView editorAutoCutMusicListView = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutMusicListView == null) {
        break missingId;
      }

      id = R.id.editorAutoCutMusicCancelBtn;
      Button editorAutoCutMusicCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutMusicCancelBtn == null) {
        break missingId;
      }

      id = R.id.editorAutoCutMusicDoneBtn;
      Button editorAutoCutMusicDoneBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutMusicDoneBtn == null) {
        break missingId;
      }

      id = R.id.editorAutoCutAdjustParentView;
      LinearLayout editorAutoCutAdjustParentView = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutAdjustParentView == null) {
        break missingId;
      }

      id = R.id.autoCutTrackCutView;
      TrackCutView autoCutTrackCutView = ViewBindings.findChildViewById(rootView, id);
      if (autoCutTrackCutView == null) {
        break missingId;
      }

      id = R.id.editorAutoCutAdjustCancelBtn;
      Button editorAutoCutAdjustCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutAdjustCancelBtn == null) {
        break missingId;
      }

      id = R.id.editorAutoCutAdjustDoneBtn;
      Button editorAutoCutAdjustDoneBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutAdjustDoneBtn == null) {
        break missingId;
      }

      id = R.id.editorAutoCutOriginalVolumeSeekBar;
      SeekBar editorAutoCutOriginalVolumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutOriginalVolumeSeekBar == null) {
        break missingId;
      }

      id = R.id.editorAutoCutSoundVolumeSeekBar;
      SeekBar editorAutoCutSoundVolumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutSoundVolumeSeekBar == null) {
        break missingId;
      }

      // Arguments must match the constructor's parameter order exactly: many share a type, such as
      // the Button and SeekBar references, so swapping two would compile and bind fields to the
      // wrong views.
      return new ViewEditorOverlayBinding((FrameLayout) rootView, editorSurfaceParentView, editorSurfaceView, editorBoardView, editorBackView, editorNextBtn, editorWaitView, editorVisualAndTimeEffectsParentView, editorEffectsListView, editorEffectsCancelBtn, editorUndoBtn, editorEffectsDoneBtn, editorColorEffectsParentView, editorColorsListView, editorLutIntensitySeekBar, editorColorsCancelBtn, editorColorsDoneBtn, editorTimelineEffectsView, editorThumbsView, editorPlayBtn, editorTimelineSeekBar, editorDurationText, editorActionsScrollView, editorActionsParentView, editorTrimBtn, editorActionsView, viewEditorConfigViewer, editorAutoCutMusicParentView, editorAutoCutMusicListView, editorAutoCutMusicCancelBtn, editorAutoCutMusicDoneBtn, editorAutoCutAdjustParentView, autoCutTrackCutView, editorAutoCutAdjustCancelBtn, editorAutoCutAdjustDoneBtn, editorAutoCutOriginalVolumeSeekBar, editorAutoCutSoundVolumeSeekBar);
    }
    // Reached only through a break; getResourceName turns the stored numeric id into its
    // package-qualified resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
