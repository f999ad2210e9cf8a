/*
 * Binds the editor screen, whose FrameLayout root hosts an EditorOverlayView. Only the overlay is
 * looked up by id; editorParentView is the root itself, so it and getRoot return the same object.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.EditorOverlayView;

/** Holds the views of fragment_editor. */
public final class FragmentEditorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditorOverlayView editorOverlayView;

  /**
   * Set from the same cast root as rootView in bind, not found by id.
   */
  @NonNull
  public final FrameLayout editorParentView;

  private FragmentEditorBinding(@NonNull FrameLayout rootView, @NonNull EditorOverlayView editorOverlayView, @NonNull FrameLayout editorParentView) {
    this.rootView = rootView;
    this.editorOverlayView = editorOverlayView;
    this.editorParentView = editorParentView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching. The inflated root's layout attributes are then not
    // resolved against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the inflated root itself. A true attachToParent adds it by hand
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.editorOverlayView;
      EditorOverlayView editorOverlayView = ViewBindings.findChildViewById(rootView, id);
      // The only id searched, so it is the only one the exception can name.
      if (editorOverlayView == null) {
        break missingId;
      }

      // The single cast result fills both rootView and editorParentView. A non-FrameLayout root
      // throws ClassCastException.
      return new FragmentEditorBinding((FrameLayout) rootView, editorOverlayView, (FrameLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
