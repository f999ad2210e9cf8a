/*
 * Wraps the five buttons of captions_style_action_view, a merge layout whose children go straight
 * into a parent view. inflate inflates the layout into the given parent and then binds that
 * parent, so the binding's root is the parent itself and no cast is made. bind throws a
 * NullPointerException naming the first of the five ids it cannot find.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.veui.R;
import android.widget.ImageView;
import android.widget.TextView;

/** Holds the views of captions_style_action_view, a merge layout whose root is the parent. */
public final class CaptionsStyleActionViewBinding implements ViewBinding {
  /**
   * The parent the merge children were added to, typed as View because no particular container
   * class is required.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView editorTextTypefaceBtn;

  @NonNull
  public final ImageView editorTextColorBtn;

  @NonNull
  public final ImageView editorTextAlignBtn;

  @NonNull
  public final ImageView editorTextFillBtn;

  @NonNull
  public final TextView editorTextStyleBtn;

  private CaptionsStyleActionViewBinding(@NonNull View rootView, @NonNull ImageView editorTextTypefaceBtn, @NonNull ImageView editorTextColorBtn, @NonNull ImageView editorTextAlignBtn, @NonNull ImageView editorTextFillBtn, @NonNull TextView editorTextStyleBtn) {
    this.rootView = rootView;
    this.editorTextTypefaceBtn = editorTextTypefaceBtn;
    this.editorTextColorBtn = editorTextColorBtn;
    this.editorTextAlignBtn = editorTextAlignBtn;
    this.editorTextFillBtn = editorTextFillBtn;
    this.editorTextStyleBtn = editorTextStyleBtn;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptionsStyleActionViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // Checked at run time because Java callers can pass null despite the annotation, and a merge
    // layout cannot be inflated without a parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to a non-null root, so the five views become children of
    // parent. There is no flag to inflate unattached.
    inflater.inflate(R.layout.captions_style_action_view, parent);
    // Binds the parent, because the merge layout has no root view of its own. bind also works on
    // any view that already holds these children.
    return bind(parent);
  }

  @NonNull
  public static CaptionsStyleActionViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.editorTextTypefaceBtn;
      ImageView editorTextTypefaceBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextTypefaceBtn == null) {
        break missingId;
      }
      id = R.id.editorTextColorBtn;
      ImageView editorTextColorBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextColorBtn == null) {
        break missingId;
      }
      id = R.id.editorTextAlignBtn;
      ImageView editorTextAlignBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextAlignBtn == null) {
        break missingId;
      }
      id = R.id.editorTextFillBtn;
      ImageView editorTextFillBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextFillBtn == null) {
        break missingId;
      }
      id = R.id.editorTextStyleBtn;
      TextView editorTextStyleBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorTextStyleBtn == null) {
        break missingId;
      }
      // rootView is stored exactly as given, with no cast, unlike the other bindings' roots.
      return new CaptionsStyleActionViewBinding(rootView, editorTextTypefaceBtn, editorTextColorBtn, editorTextAlignBtn, editorTextFillBtn, editorTextStyleBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
