/*
 * Binds the fragment_photo_editor layout to typed, final view references, so callers reach each
 * view through a field rather than repeated findViewById calls. Either inflate overload produces
 * the layout root and hands it to bind. bind looks up each required child by resource id in a
 * fixed order and stops at the first one that is absent, throwing a NullPointerException that
 * names it. Only when every lookup succeeds does bind pass the views to the private constructor.
 * The root must be a ConstraintLayout, and it is exposed both through getRoot and as
 * photoEditorLayout.
 */
package com.fenriro.sdk.pe.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.AutoSizeEditText;
import com.fenriro.sdk.pe.R;
import com.fenriro.sdk.pe.editor.GradientView;
import com.fenriro.sdk.pe.editor.TextEffectView;

/**
 * Every view field is final and set once in the constructor, so a binding keeps pointing at the
 * hierarchy that was passed to bind and never searches it again.
 */
public final class FragmentPhotoEditorBinding implements ViewBinding {
  /**
   * Kept private and typed as ConstraintLayout because bind casts the root to that type; callers
   * reach it through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView actionEffectsTypeRecycler;

  @NonNull
  public final View actionsBackground;

  @NonNull
  public final RecyclerView adjustEffectsRecycler;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final RecyclerView backdropsRecycler;

  @NonNull
  public final ImageView beforeAfterButton;

  @NonNull
  public final View editTextBackground;

  @NonNull
  public final AppCompatImageView editTextBinButton;

  @NonNull
  public final NestedScrollView editTextContainer;

  @NonNull
  public final AppCompatTextView editTextDone;

  /**
   * A ConstraintLayout Group is itself a child View of the layout, which is why bind can find it
   * by id like any other view; it applies its visibility to the views it references in the layout.
   */
  @NonNull
  public final Group editTextGroup;

  @NonNull
  public final AutoSizeEditText editTextInputText;

  @NonNull
  public final Space editTextKeyboardSpace;

  @NonNull
  public final RecyclerView editorTextColorRecyclerView;

  @NonNull
  public final AppCompatSeekBar effectIntensitySeekBar;

  @NonNull
  public final AppCompatTextView effectPercents;

  @NonNull
  public final Group effectsRecyclers;

  @NonNull
  public final RecyclerView eyesRecycler;

  @NonNull
  public final LinearLayout faceNotRecognizedMessage;

  @NonNull
  public final RecyclerView filtersRecycler;

  @NonNull
  public final RecyclerView hairRecycler;

  @NonNull
  public final RecyclerView lipsRecycler;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final RecyclerView looksRecycler;

  @NonNull
  public final ImageView originalImage;

  @NonNull
  public final RecyclerView overlaysRecycler;

  @NonNull
  public final RecyclerView peActionsRecycler;

  /**
   * This is the same object as rootView, not a separate child: bind assigns it by casting the root
   * instead of searching for it.
   */
  @NonNull
  public final ConstraintLayout photoEditorLayout;

  @NonNull
  public final GradientView pictureBackground;

  @NonNull
  public final ImageView redoButton;

  @NonNull
  public final View resetDivider;

  @NonNull
  public final AppCompatImageView resetIcon;

  @NonNull
  public final LinearLayoutCompat resetLayout;

  @NonNull
  public final AppCompatTextView resetText;

  @NonNull
  public final RecyclerView retouchEffectsRecycler;

  @NonNull
  public final AppCompatTextView saveButton;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final TextEffectView textEffectsView;

  @NonNull
  public final ImageView undoButton;

  private FragmentPhotoEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView actionEffectsTypeRecycler, @NonNull View actionsBackground,
      @NonNull RecyclerView adjustEffectsRecycler, @NonNull AppCompatImageView backButton,
      @NonNull RecyclerView backdropsRecycler, @NonNull ImageView beforeAfterButton,
      @NonNull View editTextBackground, @NonNull AppCompatImageView editTextBinButton,
      @NonNull NestedScrollView editTextContainer, @NonNull AppCompatTextView editTextDone,
      @NonNull Group editTextGroup, @NonNull AutoSizeEditText editTextInputText,
      @NonNull Space editTextKeyboardSpace, @NonNull RecyclerView editorTextColorRecyclerView,
      @NonNull AppCompatSeekBar effectIntensitySeekBar, @NonNull AppCompatTextView effectPercents,
      @NonNull Group effectsRecyclers, @NonNull RecyclerView eyesRecycler,
      @NonNull LinearLayout faceNotRecognizedMessage, @NonNull RecyclerView filtersRecycler,
      @NonNull RecyclerView hairRecycler, @NonNull RecyclerView lipsRecycler,
      @NonNull ProgressBar loadingProgress, @NonNull RecyclerView looksRecycler,
      @NonNull ImageView originalImage, @NonNull RecyclerView overlaysRecycler,
      @NonNull RecyclerView peActionsRecycler, @NonNull ConstraintLayout photoEditorLayout,
      @NonNull GradientView pictureBackground, @NonNull ImageView redoButton,
      @NonNull View resetDivider, @NonNull AppCompatImageView resetIcon,
      @NonNull LinearLayoutCompat resetLayout, @NonNull AppCompatTextView resetText,
      @NonNull RecyclerView retouchEffectsRecycler, @NonNull AppCompatTextView saveButton,
      @NonNull SurfaceView surfaceView, @NonNull TextEffectView textEffectsView,
      @NonNull ImageView undoButton) {
    this.rootView = rootView;
    this.actionEffectsTypeRecycler = actionEffectsTypeRecycler;
    this.actionsBackground = actionsBackground;
    this.adjustEffectsRecycler = adjustEffectsRecycler;
    this.backButton = backButton;
    this.backdropsRecycler = backdropsRecycler;
    this.beforeAfterButton = beforeAfterButton;
    this.editTextBackground = editTextBackground;
    this.editTextBinButton = editTextBinButton;
    this.editTextContainer = editTextContainer;
    this.editTextDone = editTextDone;
    this.editTextGroup = editTextGroup;
    this.editTextInputText = editTextInputText;
    this.editTextKeyboardSpace = editTextKeyboardSpace;
    this.editorTextColorRecyclerView = editorTextColorRecyclerView;
    this.effectIntensitySeekBar = effectIntensitySeekBar;
    this.effectPercents = effectPercents;
    this.effectsRecyclers = effectsRecyclers;
    this.eyesRecycler = eyesRecycler;
    this.faceNotRecognizedMessage = faceNotRecognizedMessage;
    this.filtersRecycler = filtersRecycler;
    this.hairRecycler = hairRecycler;
    this.lipsRecycler = lipsRecycler;
    this.loadingProgress = loadingProgress;
    this.looksRecycler = looksRecycler;
    this.originalImage = originalImage;
    this.overlaysRecycler = overlaysRecycler;
    this.peActionsRecycler = peActionsRecycler;
    this.photoEditorLayout = photoEditorLayout;
    this.pictureBackground = pictureBackground;
    this.redoButton = redoButton;
    this.resetDivider = resetDivider;
    this.resetIcon = resetIcon;
    this.resetLayout = resetLayout;
    this.resetText = resetText;
    this.retouchEffectsRecycler = retouchEffectsRecycler;
    this.saveButton = saveButton;
    this.surfaceView = surfaceView;
    this.textEffectsView = textEffectsView;
    this.undoButton = undoButton;
  }

  /**
   * Returns the view bind received; after either inflate overload this is the freshly inflated
   * layout root, which has a parent only if attachToParent was true.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, LayoutInflater has nothing to build layout parameters from, so the root
   * element's layout attributes are not applied and the returned root is detached.
   */
  @NonNull
  public static FragmentPhotoEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies the layout parameters for the root even when it is not attached to it; when
   * attachToParent is true, parent must be non-null because addView is then called on it.
   */
  @NonNull
  public static FragmentPhotoEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout root itself; with true it
    // would return parent, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_photo_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree inflated from this layout, not only one produced by inflate.
   * findChildViewById searches the root's children (for a ViewGroup it calls findViewById on each
   * direct child), so views nested at any depth match but the root's own id never does.
   */
  @NonNull
  public static FragmentPhotoEditorBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // A break jumps past the return to the error path below; the block only completes by
    // returning, so reaching the code after it always means a view was missing.
    missingId: {
      // The order of these lookups decides which view is reported: if both backButton and
      // undoButton are absent, only backButton is named, because the block exits at the first null
      // and later ids are never checked.
      id = R.id.actionEffectsTypeRecycler;
      // findChildViewById is generic and takes its type from the assignment, so a view that has
      // this id but a different class fails here with a ClassCastException rather than returning
      // null.
      RecyclerView actionEffectsTypeRecycler = ViewBindings.findChildViewById(rootView, id);
      if (actionEffectsTypeRecycler == null) {
        break missingId;
      }

      id = R.id.actionsBackground;
      View actionsBackground = ViewBindings.findChildViewById(rootView, id);
      if (actionsBackground == null) {
        break missingId;
      }

      id = R.id.adjustEffectsRecycler;
      RecyclerView adjustEffectsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (adjustEffectsRecycler == null) {
        break missingId;
      }

      id = R.id.backButton;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.backdropsRecycler;
      RecyclerView backdropsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (backdropsRecycler == null) {
        break missingId;
      }

      id = R.id.beforeAfterButton;
      ImageView beforeAfterButton = ViewBindings.findChildViewById(rootView, id);
      if (beforeAfterButton == null) {
        break missingId;
      }

      id = R.id.editTextBackground;
      View editTextBackground = ViewBindings.findChildViewById(rootView, id);
      if (editTextBackground == null) {
        break missingId;
      }

      id = R.id.editTextBinButton;
      AppCompatImageView editTextBinButton = ViewBindings.findChildViewById(rootView, id);
      if (editTextBinButton == null) {
        break missingId;
      }

      id = R.id.editTextContainer;
      NestedScrollView editTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (editTextContainer == null) {
        break missingId;
      }

      id = R.id.editTextDone;
      AppCompatTextView editTextDone = ViewBindings.findChildViewById(rootView, id);
      if (editTextDone == null) {
        break missingId;
      }

      id = R.id.editTextGroup;
      Group editTextGroup = ViewBindings.findChildViewById(rootView, id);
      if (editTextGroup == null) {
        break missingId;
      }

      id = R.id.editTextInputText;
      AutoSizeEditText editTextInputText = ViewBindings.findChildViewById(rootView, id);
      if (editTextInputText == null) {
        break missingId;
      }

      id = R.id.editTextKeyboardSpace;
      Space editTextKeyboardSpace = ViewBindings.findChildViewById(rootView, id);
      if (editTextKeyboardSpace == null) {
        break missingId;
      }

      id = R.id.editorTextColorRecyclerView;
      RecyclerView editorTextColorRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (editorTextColorRecyclerView == null) {
        break missingId;
      }

      id = R.id.effectIntensitySeekBar;
      AppCompatSeekBar effectIntensitySeekBar = ViewBindings.findChildViewById(rootView, id);
      if (effectIntensitySeekBar == null) {
        break missingId;
      }

      id = R.id.effectPercents;
      AppCompatTextView effectPercents = ViewBindings.findChildViewById(rootView, id);
      if (effectPercents == null) {
        break missingId;
      }

      id = R.id.effectsRecyclers;
      Group effectsRecyclers = ViewBindings.findChildViewById(rootView, id);
      if (effectsRecyclers == null) {
        break missingId;
      }

      id = R.id.eyesRecycler;
      RecyclerView eyesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (eyesRecycler == null) {
        break missingId;
      }

      id = R.id.faceNotRecognizedMessage;
      LinearLayout faceNotRecognizedMessage = ViewBindings.findChildViewById(rootView, id);
      if (faceNotRecognizedMessage == null) {
        break missingId;
      }

      id = R.id.filtersRecycler;
      RecyclerView filtersRecycler = ViewBindings.findChildViewById(rootView, id);
      if (filtersRecycler == null) {
        break missingId;
      }

      id = R.id.hairRecycler;
      RecyclerView hairRecycler = ViewBindings.findChildViewById(rootView, id);
      if (hairRecycler == null) {
        break missingId;
      }

      id = R.id.lipsRecycler;
      RecyclerView lipsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (lipsRecycler == null) {
        break missingId;
      }

      id = R.id.loadingProgress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.looksRecycler;
      RecyclerView looksRecycler = ViewBindings.findChildViewById(rootView, id);
      if (looksRecycler == null) {
        break missingId;
      }

      id = R.id.originalImage;
      ImageView originalImage = ViewBindings.findChildViewById(rootView, id);
      if (originalImage == null) {
        break missingId;
      }

      id = R.id.overlaysRecycler;
      RecyclerView overlaysRecycler = ViewBindings.findChildViewById(rootView, id);
      if (overlaysRecycler == null) {
        break missingId;
      }

      id = R.id.peActionsRecycler;
      RecyclerView peActionsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (peActionsRecycler == null) {
        break missingId;
      }

      // No lookup and no null check here; if the root is not a ConstraintLayout, this cast throws
      // a ClassCastException before any later view is looked up.
      ConstraintLayout photoEditorLayout = (ConstraintLayout) rootView;

      id = R.id.pictureBackground;
      GradientView pictureBackground = ViewBindings.findChildViewById(rootView, id);
      if (pictureBackground == null) {
        break missingId;
      }

      id = R.id.redoButton;
      ImageView redoButton = ViewBindings.findChildViewById(rootView, id);
      if (redoButton == null) {
        break missingId;
      }

      id = R.id.resetDivider;
      View resetDivider = ViewBindings.findChildViewById(rootView, id);
      if (resetDivider == null) {
        break missingId;
      }

      id = R.id.resetIcon;
      AppCompatImageView resetIcon = ViewBindings.findChildViewById(rootView, id);
      if (resetIcon == null) {
        break missingId;
      }

      id = R.id.resetLayout;
      LinearLayoutCompat resetLayout = ViewBindings.findChildViewById(rootView, id);
      if (resetLayout == null) {
        break missingId;
      }

      id = R.id.resetText;
      AppCompatTextView resetText = ViewBindings.findChildViewById(rootView, id);
      if (resetText == null) {
        break missingId;
      }

      id = R.id.retouchEffectsRecycler;
      RecyclerView retouchEffectsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (retouchEffectsRecycler == null) {
        break missingId;
      }

      id = R.id.saveButton;
      AppCompatTextView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.textEffectsView;
      TextEffectView textEffectsView = ViewBindings.findChildViewById(rootView, id);
      if (textEffectsView == null) {
        break missingId;
      }

      id = R.id.undoButton;
      ImageView undoButton = ViewBindings.findChildViewById(rootView, id);
      if (undoButton == null) {
        break missingId;
      }

      // The same root reference is passed twice, once as rootView and once as photoEditorLayout.
      return new FragmentPhotoEditorBinding((ConstraintLayout) rootView, actionEffectsTypeRecycler,
          actionsBackground, adjustEffectsRecycler, backButton, backdropsRecycler,
          beforeAfterButton, editTextBackground, editTextBinButton, editTextContainer,
          editTextDone, editTextGroup, editTextInputText, editTextKeyboardSpace,
          editorTextColorRecyclerView, effectIntensitySeekBar, effectPercents, effectsRecyclers,
          eyesRecycler, faceNotRecognizedMessage, filtersRecycler, hairRecycler, lipsRecycler,
          loadingProgress, looksRecycler, originalImage, overlaysRecycler, peActionsRecycler,
          photoEditorLayout, pictureBackground, redoButton, resetDivider, resetIcon, resetLayout,
          resetText, retouchEffectsRecycler, saveButton, surfaceView, textEffectsView, undoButton);
    }
    // getResourceName gives the full name in package:type/entry form, so a missing saveButton is
    // reported with a name ending in id/saveButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
