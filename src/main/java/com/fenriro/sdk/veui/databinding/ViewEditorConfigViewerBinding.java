/*
 * Binds the view_editor_config_viewer layout, a ScrollView root around one TextView. bind looks up
 * only the text view and passes the root twice, so getRoot and editorConfigViewerParentView return
 * the same object. inflate makes either a standalone tree or one shaped for, and optionally added
 * to, a parent.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.veui.R;

/** Holds the views of view_editor_config_viewer. */
public final class ViewEditorConfigViewerBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView editorConfigViewerText;

  /**
   * No lookup backs this field, so bind cannot fail for it, whatever id the root carries.
   */
  @NonNull
  public final ScrollView editorConfigViewerParentView;

  private ViewEditorConfigViewerBinding(@NonNull ScrollView rootView, @NonNull TextView editorConfigViewerText, @NonNull ScrollView editorConfigViewerParentView) {
    this.rootView = rootView;
    this.editorConfigViewerText = editorConfigViewerText;
    this.editorConfigViewerParentView = editorConfigViewerParentView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditorConfigViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no parent-derived layout params and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEditorConfigViewerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_editor_config_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEditorConfigViewerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.editorConfigViewerText;
      TextView editorConfigViewerText = ViewBindings.findChildViewById(rootView, id);
      if (editorConfigViewerText == null) {
        break missingId;
      }

      // Both casts throw ClassCastException for a non-ScrollView root; ViewEditorOverlayBinding
      // passes the view found under viewEditorConfigViewer here, so that view must be a
      // ScrollView.
      return new ViewEditorConfigViewerBinding((ScrollView) rootView, editorConfigViewerText, (ScrollView) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
