/*
 * Holds typed references to the views of the editor screen layout, so callers can use them without
 * looking up IDs again. Either inflate overload loads R.layout.fragment_editor_v2 and hands its
 * root to bind. bind looks up each required child by ID, takes the root itself for
 * videoEditingParentView, and passes everything to the private constructor. Every reference is a
 * final field set once at construction. If a required child is absent, bind throws before any
 * binding exists, so a binding a caller holds has every view non-null.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.AutoSizeEditText;
import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.editor.v2.TimelineContainerV2View;
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2TextActionsView;
import com.fenriro.sdk.veui.ui.widget.BoardView;

/**
 * Implements ViewBinding so code written against that interface can reach the inflated root
 * through getRoot, while screen code uses the typed public fields directly.
 */
public final class FragmentEditorV2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView audioActionsRecyclerView;

  @NonNull
  public final AppCompatImageView backButton;

  /**
   * Typed as a ConstraintLayout Group, which holds no children of its own; changing its visibility
   * changes the visibility of the views it references in the layout.
   */
  @NonNull
  public final Group baseEditTextGroup;

  @NonNull
  public final RecyclerView captionsRecyclerView;

  @NonNull
  public final TextView doneButton;

  @NonNull
  public final View editTextBackground;

  @NonNull
  public final NestedScrollView editTextContainer;

  /**
   * Also a ConstraintLayout Group, so its visibility applies to the views it references rather
   * than to a subtree.
   */
  @NonNull
  public final Group editTextGroup;

  @NonNull
  public final AutoSizeEditText editTextView;

  @NonNull
  public final TextView editorNextButton;

  @NonNull
  public final VideoEditorV2TextActionsView editorTextActionsView;

  @NonNull
  public final TimelineContainerV2View editorTimelineView;

  @NonNull
  public final RecyclerView effectTypesRecyclerView;

  @NonNull
  public final ImageButton effectsBack;

  @NonNull
  public final RecyclerView effectsRecyclerView;

  @NonNull
  public final RecyclerView pixelationRecyclerView;

  @NonNull
  public final AppCompatImageButton playButton;

  @NonNull
  public final AppCompatImageButton previewButton;

  @NonNull
  public final ImageView redoView;

  @NonNull
  public final RecyclerView stickersRecyclerView;

  @NonNull
  public final RecyclerView textColorsRecyclerView;

  @NonNull
  public final RecyclerView textEffectsRecyclerView;

  @NonNull
  public final RecyclerView textTypefacesRecyclerView;

  @NonNull
  public final View timelineDimmedArea;

  @NonNull
  public final BoardView timelineEffectsBoardView;

  @NonNull
  public final RecyclerView trimmerActionsRecyclerView;

  @NonNull
  public final ImageView undoView;

  /**
   * Not found by ID like the other fields: bind fills it with the root view itself, so setting
   * properties here changes the whole inflated hierarchy.
   */
  @NonNull
  public final ConstraintLayout videoEditingParentView;

  @NonNull
  public final SurfaceView videoSurfaceView;

  @NonNull
  public final RecyclerView voiceActionsRecyclerView;

  @NonNull
  public final AppCompatImageButton voiceRecordButton;

  /**
   * Private so instances come only from bind, which has already checked every argument for null;
   * the constructor stores the references and does no checking of its own.
   */
  private FragmentEditorV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView audioActionsRecyclerView, @NonNull AppCompatImageView backButton,
      @NonNull Group baseEditTextGroup, @NonNull RecyclerView captionsRecyclerView,
      @NonNull TextView doneButton, @NonNull View editTextBackground,
      @NonNull NestedScrollView editTextContainer, @NonNull Group editTextGroup,
      @NonNull AutoSizeEditText editTextView, @NonNull TextView editorNextButton,
      @NonNull VideoEditorV2TextActionsView editorTextActionsView,
      @NonNull TimelineContainerV2View editorTimelineView,
      @NonNull RecyclerView effectTypesRecyclerView, @NonNull ImageButton effectsBack,
      @NonNull RecyclerView effectsRecyclerView, @NonNull RecyclerView pixelationRecyclerView,
      @NonNull AppCompatImageButton playButton, @NonNull AppCompatImageButton previewButton,
      @NonNull ImageView redoView, @NonNull RecyclerView stickersRecyclerView,
      @NonNull RecyclerView textColorsRecyclerView, @NonNull RecyclerView textEffectsRecyclerView,
      @NonNull RecyclerView textTypefacesRecyclerView, @NonNull View timelineDimmedArea,
      @NonNull BoardView timelineEffectsBoardView,
      @NonNull RecyclerView trimmerActionsRecyclerView, @NonNull ImageView undoView,
      @NonNull ConstraintLayout videoEditingParentView, @NonNull SurfaceView videoSurfaceView,
      @NonNull RecyclerView voiceActionsRecyclerView,
      @NonNull AppCompatImageButton voiceRecordButton) {
    this.rootView = rootView;
    this.audioActionsRecyclerView = audioActionsRecyclerView;
    this.backButton = backButton;
    this.baseEditTextGroup = baseEditTextGroup;
    this.captionsRecyclerView = captionsRecyclerView;
    this.doneButton = doneButton;
    this.editTextBackground = editTextBackground;
    this.editTextContainer = editTextContainer;
    this.editTextGroup = editTextGroup;
    this.editTextView = editTextView;
    this.editorNextButton = editorNextButton;
    this.editorTextActionsView = editorTextActionsView;
    this.editorTimelineView = editorTimelineView;
    this.effectTypesRecyclerView = effectTypesRecyclerView;
    this.effectsBack = effectsBack;
    this.effectsRecyclerView = effectsRecyclerView;
    this.pixelationRecyclerView = pixelationRecyclerView;
    this.playButton = playButton;
    this.previewButton = previewButton;
    this.redoView = redoView;
    this.stickersRecyclerView = stickersRecyclerView;
    this.textColorsRecyclerView = textColorsRecyclerView;
    this.textEffectsRecyclerView = textEffectsRecyclerView;
    this.textTypefacesRecyclerView = textTypefacesRecyclerView;
    this.timelineDimmedArea = timelineDimmedArea;
    this.timelineEffectsBoardView = timelineEffectsBoardView;
    this.trimmerActionsRecyclerView = trimmerActionsRecyclerView;
    this.undoView = undoView;
    this.videoEditingParentView = videoEditingParentView;
    this.videoSurfaceView = videoSurfaceView;
    this.voiceActionsRecyclerView = voiceActionsRecyclerView;
    this.voiceRecordButton = voiceRecordButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always passed as false, because LayoutInflater returns the parent rather than the
    // inflated view when attaching, and bind needs the layout's own root; parent is still passed
    // so the root's layout params are built for that container.
    View root = inflater.inflate(R.layout.fragment_editor_v2, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // If a required view is missing, bind throws here; with attachToParent true the root has
    // already been added to parent by that point.
    return bind(root);
  }

  @NonNull
  public static FragmentEditorV2Binding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its ID kept in id.
    int id;
    // Lookups run in field order, so when several views are absent the exception names the first.
    // For example, if backButton and undoView are both missing, id still holds R.id.backButton at
    // the break, and that name is reported.
    missingId: {
      id = R.id.audioActionsRecyclerView;
      // findChildViewById searches the views under rootView and returns null when none has the ID.
      // The result is cast to the declared type at this assignment, so a view of another class
      // with this ID fails with ClassCastException rather than the missing-view error.
      RecyclerView audioActionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (audioActionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.backButton;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.baseEditTextGroup;
      Group baseEditTextGroup = ViewBindings.findChildViewById(rootView, id);
      if (baseEditTextGroup == null) {
        break missingId;
      }

      id = R.id.captionsRecyclerView;
      RecyclerView captionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (captionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.doneButton;
      TextView doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.editTextBackground;
      View editTextBackground = ViewBindings.findChildViewById(rootView, id);
      if (editTextBackground == null) {
        break missingId;
      }

      id = R.id.editTextContainer;
      NestedScrollView editTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (editTextContainer == null) {
        break missingId;
      }

      id = R.id.editTextGroup;
      Group editTextGroup = ViewBindings.findChildViewById(rootView, id);
      if (editTextGroup == null) {
        break missingId;
      }

      id = R.id.editTextView;
      AutoSizeEditText editTextView = ViewBindings.findChildViewById(rootView, id);
      if (editTextView == null) {
        break missingId;
      }

      id = R.id.editorNextButton;
      TextView editorNextButton = ViewBindings.findChildViewById(rootView, id);
      if (editorNextButton == null) {
        break missingId;
      }

      id = R.id.editorTextActionsView;
      VideoEditorV2TextActionsView editorTextActionsView = ViewBindings.findChildViewById(rootView, id);
      if (editorTextActionsView == null) {
        break missingId;
      }

      id = R.id.editorTimelineView;
      TimelineContainerV2View editorTimelineView = ViewBindings.findChildViewById(rootView, id);
      if (editorTimelineView == null) {
        break missingId;
      }

      id = R.id.effectTypesRecyclerView;
      RecyclerView effectTypesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (effectTypesRecyclerView == null) {
        break missingId;
      }

      id = R.id.effectsBack;
      ImageButton effectsBack = ViewBindings.findChildViewById(rootView, id);
      if (effectsBack == null) {
        break missingId;
      }

      id = R.id.effectsRecyclerView;
      RecyclerView effectsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (effectsRecyclerView == null) {
        break missingId;
      }

      id = R.id.pixelationRecyclerView;
      RecyclerView pixelationRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (pixelationRecyclerView == null) {
        break missingId;
      }

      id = R.id.playButton;
      AppCompatImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.previewButton;
      AppCompatImageButton previewButton = ViewBindings.findChildViewById(rootView, id);
      if (previewButton == null) {
        break missingId;
      }

      id = R.id.redoView;
      ImageView redoView = ViewBindings.findChildViewById(rootView, id);
      if (redoView == null) {
        break missingId;
      }

      id = R.id.stickersRecyclerView;
      RecyclerView stickersRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (stickersRecyclerView == null) {
        break missingId;
      }

      id = R.id.textColorsRecyclerView;
      RecyclerView textColorsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (textColorsRecyclerView == null) {
        break missingId;
      }

      id = R.id.textEffectsRecyclerView;
      RecyclerView textEffectsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (textEffectsRecyclerView == null) {
        break missingId;
      }

      id = R.id.textTypefacesRecyclerView;
      RecyclerView textTypefacesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (textTypefacesRecyclerView == null) {
        break missingId;
      }

      id = R.id.timelineDimmedArea;
      View timelineDimmedArea = ViewBindings.findChildViewById(rootView, id);
      if (timelineDimmedArea == null) {
        break missingId;
      }

      id = R.id.timelineEffectsBoardView;
      BoardView timelineEffectsBoardView = ViewBindings.findChildViewById(rootView, id);
      if (timelineEffectsBoardView == null) {
        break missingId;
      }

      id = R.id.trimmerActionsRecyclerView;
      RecyclerView trimmerActionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (trimmerActionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.undoView;
      ImageView undoView = ViewBindings.findChildViewById(rootView, id);
      if (undoView == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so this step can never take the missing-view
      // break; a root that is not a ConstraintLayout throws ClassCastException here, after all
      // earlier lookups have succeeded.
      ConstraintLayout videoEditingParentView = (ConstraintLayout) rootView;

      id = R.id.videoSurfaceView;
      SurfaceView videoSurfaceView = ViewBindings.findChildViewById(rootView, id);
      if (videoSurfaceView == null) {
        break missingId;
      }

      id = R.id.voiceActionsRecyclerView;
      RecyclerView voiceActionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (voiceActionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.voiceRecordButton;
      AppCompatImageButton voiceRecordButton = ViewBindings.findChildViewById(rootView, id);
      if (voiceRecordButton == null) {
        break missingId;
      }

      // Reached only when every lookup found its view, so the constructor never receives null.
      return new FragmentEditorV2Binding((ConstraintLayout) rootView, audioActionsRecyclerView,
          backButton, baseEditTextGroup, captionsRecyclerView, doneButton, editTextBackground,
          editTextContainer, editTextGroup, editTextView, editorNextButton, editorTextActionsView,
          editorTimelineView, effectTypesRecyclerView, effectsBack, effectsRecyclerView,
          pixelationRecyclerView, playButton, previewButton, redoView, stickersRecyclerView,
          textColorsRecyclerView, textEffectsRecyclerView, textTypefacesRecyclerView,
          timelineDimmedArea, timelineEffectsBoardView, trimmerActionsRecyclerView, undoView,
          videoEditingParentView, videoSurfaceView, voiceActionsRecyclerView, voiceRecordButton);
    }
    // Runs only after a break; getResourceName turns the numeric ID held in id into its full
    // package:type/entry name, so the message identifies the view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException carrying that resource name, and no binding
    // object is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
