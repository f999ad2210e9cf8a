/*
 * Merges the text editor's action row into a given parent and exposes its four buttons and two
 * constraint groups as fields. inflate adds the layout's children to parent and binds against
 * parent itself, so getRoot returns the caller's view. bind checks six ids in turn and throws on
 * the first absent one, so a binding it returns never holds a null view.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.veui.R;

/** Holds the views of view_text_editor_v2_actions, a merge layout whose root is the parent. */
public final class ViewTextEditorV2ActionsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView editorTextAlignBtn;

  /**
   * A ConstraintLayout Group applies its visibility to every view it references, so one call shows
   * or hides a whole set at once.
   */
  @NonNull
  public final Group editorTextAppearanceParamsGroup;

  @NonNull
  public final ImageView editorTextColorBtn;

  @NonNull
  public final ImageView editorTextFillBtn;

  @NonNull
  public final Group editorTextSettingParamsGroup;

  @NonNull
  public final ImageView editorTextTypefaceBtn;

  private ViewTextEditorV2ActionsBinding(@NonNull View rootView, @NonNull ImageView editorTextAlignBtn, @NonNull Group editorTextAppearanceParamsGroup, @NonNull ImageView editorTextColorBtn, @NonNull ImageView editorTextFillBtn, @NonNull Group editorTextSettingParamsGroup, @NonNull ImageView editorTextTypefaceBtn) {
    this.rootView = rootView;
    this.editorTextAlignBtn = editorTextAlignBtn;
    this.editorTextAppearanceParamsGroup = editorTextAppearanceParamsGroup;
    this.editorTextColorBtn = editorTextColorBtn;
    this.editorTextFillBtn = editorTextFillBtn;
    this.editorTextSettingParamsGroup = editorTextSettingParamsGroup;
    this.editorTextTypefaceBtn = editorTextTypefaceBtn;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTextEditorV2ActionsBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // parent is marked non-null, but Kotlin or unannotated Java callers can still pass null. This
    // check turns that into an exception naming the argument before any inflating.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // A merge layout cannot be inflated without a parent to hold its children, so this form
    // attaches them to parent at once.
    inflater.inflate(R.layout.view_text_editor_v2_actions, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewTextEditorV2ActionsBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup; after a break it still holds the id that failed, which
    // getResourceName turns into a readable name.
    int id;
    missingId: {
      id = R.id.editorTextAlignBtn;
      ImageView editorTextAlignBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextAlignBtn == null) {
        break missingId;
      }

      id = R.id.editorTextAppearanceParamsGroup;
      Group editorTextAppearanceParamsGroup = ViewBindings.findChildViewById(rootView, id);
      if (editorTextAppearanceParamsGroup == null) {
        break missingId;
      }

      id = R.id.editorTextColorBtn;
      ImageView editorTextColorBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextColorBtn == null) {
        break missingId;
      }

      id = R.id.editorTextFillBtn;
      ImageView editorTextFillBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextFillBtn == null) {
        break missingId;
      }

      id = R.id.editorTextSettingParamsGroup;
      Group editorTextSettingParamsGroup = ViewBindings.findChildViewById(rootView, id);
      if (editorTextSettingParamsGroup == null) {
        break missingId;
      }

      id = R.id.editorTextTypefaceBtn;
      ImageView editorTextTypefaceBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextTypefaceBtn == null) {
        break missingId;
      }

      // The views are passed in constructor order, which matches the alphabetical order of the
      // lookups above.
      return new ViewTextEditorV2ActionsBinding(rootView, editorTextAlignBtn, editorTextAppearanceParamsGroup, editorTextColorBtn, editorTextFillBtn, editorTextSettingParamsGroup, editorTextTypefaceBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
