/*
 * Binds the view_editor_actions layout, whose views have no root of their own and live directly in
 * a caller-supplied parent. inflate therefore always attaches into parent and binds that parent,
 * so getRoot returns the caller's view group. bind resolves a guideline, an icon container and
 * twelve TitledImageView buttons by id, in declaration order, and throws a NullPointerException
 * naming the first id it cannot find.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.core.ui.widget.TitledImageView;
import com.fenriro.sdk.veui.R;

/** Holds the views of view_editor_actions, merged into their parent. */
public final class ViewEditorActionsBinding implements ViewBinding {
  /**
   * Typed as plain View because it is whatever parent the caller supplied; bind makes no cast, so
   * any view type is accepted as root.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Guideline guidelineLeft;

  /**
   * Held separately from the buttons, which bind finds from the root rather than inside this
   * container, so it does not check that they are nested in it.
   */
  @NonNull
  public final LinearLayout iconsContainer;

  @NonNull
  public final TitledImageView editorLutsEffectsBtn;

  @NonNull
  public final TitledImageView editorVisualEffectsBtn;

  @NonNull
  public final TitledImageView editorTimeEffectsBtn;

  @NonNull
  public final TitledImageView editorMaskEffectsBtn;

  @NonNull
  public final TitledImageView editorMusicBtn;

  @NonNull
  public final TitledImageView editorTextBtn;

  @NonNull
  public final TitledImageView editorStickersBtn;

  @NonNull
  public final TitledImageView editorCaptionsBtn;

  @NonNull
  public final TitledImageView editorInteractionsBtn;

  @NonNull
  public final TitledImageView editorBlurEffectsBtn;

  @NonNull
  public final TitledImageView editorAutoCutBtn;

  @NonNull
  public final TitledImageView editorViewConfigBtn;

  private ViewEditorActionsBinding(@NonNull View rootView, @NonNull Guideline guidelineLeft, @NonNull LinearLayout iconsContainer, @NonNull TitledImageView editorLutsEffectsBtn, @NonNull TitledImageView editorVisualEffectsBtn, @NonNull TitledImageView editorTimeEffectsBtn, @NonNull TitledImageView editorMaskEffectsBtn, @NonNull TitledImageView editorMusicBtn, @NonNull TitledImageView editorTextBtn, @NonNull TitledImageView editorStickersBtn, @NonNull TitledImageView editorCaptionsBtn, @NonNull TitledImageView editorInteractionsBtn, @NonNull TitledImageView editorBlurEffectsBtn, @NonNull TitledImageView editorAutoCutBtn, @NonNull TitledImageView editorViewConfigBtn) {
    this.rootView = rootView;
    this.guidelineLeft = guidelineLeft;
    this.iconsContainer = iconsContainer;
    this.editorLutsEffectsBtn = editorLutsEffectsBtn;
    this.editorVisualEffectsBtn = editorVisualEffectsBtn;
    this.editorTimeEffectsBtn = editorTimeEffectsBtn;
    this.editorMaskEffectsBtn = editorMaskEffectsBtn;
    this.editorMusicBtn = editorMusicBtn;
    this.editorTextBtn = editorTextBtn;
    this.editorStickersBtn = editorStickersBtn;
    this.editorCaptionsBtn = editorCaptionsBtn;
    this.editorInteractionsBtn = editorInteractionsBtn;
    this.editorBlurEffectsBtn = editorBlurEffectsBtn;
    this.editorAutoCutBtn = editorAutoCutBtn;
    this.editorViewConfigBtn = editorViewConfigBtn;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** Attaches the layout into parent, which becomes the binding's root. */
  @NonNull
  public static ViewEditorActionsBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Checked at run time because @NonNull is not enforced; without a parent the merged views
    // would have nowhere to go.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate adds the layout's views to parent and returns parent itself, so its
    // result is dropped and parent is bound directly.
    inflater.inflate(R.layout.view_editor_actions, parent);
    // bind scans all of parent's children, not only those just added: inflating twice into the
    // same parent appends a second set with the same ids, and bind still returns the first set,
    // since children are searched in order and the first match wins.
    return bind(parent);
  }

  @NonNull
  public static ViewEditorActionsBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block to the shared throw, skipping the constructor.
    missingId: {
      // Each id is stored before its search, so the message names the earliest missing view; a
      // parent lacking both editorMusicBtn and editorAutoCutBtn reports editorMusicBtn.
      id = R.id.guidelineLeft;
      // findChildViewById returns null for a root that is not a ViewGroup, so such a root fails
      // here on guidelineLeft.
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.iconsContainer;
      LinearLayout iconsContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconsContainer == null) {
        break missingId;
      }

      id = R.id.editorLutsEffectsBtn;
      TitledImageView editorLutsEffectsBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorLutsEffectsBtn == null) {
        break missingId;
      }

      id = R.id.editorVisualEffectsBtn;
      TitledImageView editorVisualEffectsBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorVisualEffectsBtn == null) {
        break missingId;
      }

      id = R.id.editorTimeEffectsBtn;
      TitledImageView editorTimeEffectsBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTimeEffectsBtn == null) {
        break missingId;
      }

      id = R.id.editorMaskEffectsBtn;
      TitledImageView editorMaskEffectsBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorMaskEffectsBtn == null) {
        break missingId;
      }

      id = R.id.editorMusicBtn;
      TitledImageView editorMusicBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorMusicBtn == null) {
        break missingId;
      }

      id = R.id.editorTextBtn;
      TitledImageView editorTextBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextBtn == null) {
        break missingId;
      }

      id = R.id.editorStickersBtn;
      TitledImageView editorStickersBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorStickersBtn == null) {
        break missingId;
      }

      id = R.id.editorCaptionsBtn;
      TitledImageView editorCaptionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorCaptionsBtn == null) {
        break missingId;
      }

      id = R.id.editorInteractionsBtn;
      TitledImageView editorInteractionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionsBtn == null) {
        break missingId;
      }

      id = R.id.editorBlurEffectsBtn;
      TitledImageView editorBlurEffectsBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorBlurEffectsBtn == null) {
        break missingId;
      }

      id = R.id.editorAutoCutBtn;
      TitledImageView editorAutoCutBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorAutoCutBtn == null) {
        break missingId;
      }

      id = R.id.editorViewConfigBtn;
      TitledImageView editorViewConfigBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorViewConfigBtn == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order exactly; twelve share the
      // TitledImageView type, so swapping two would compile and bind fields to the wrong buttons.
      return new ViewEditorActionsBinding(rootView, guidelineLeft, iconsContainer, editorLutsEffectsBtn, editorVisualEffectsBtn, editorTimeEffectsBtn, editorMaskEffectsBtn, editorMusicBtn, editorTextBtn, editorStickersBtn, editorCaptionsBtn, editorInteractionsBtn, editorBlurEffectsBtn, editorAutoCutBtn, editorViewConfigBtn);
    }
    // getResourceName turns the stored numeric id into its package-qualified resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
