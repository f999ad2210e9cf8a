/*
 * Binds a text-editing screen on a LinearLayout root: a VideoEditorV2TextActionsView, a done
 * button, an AutoSizeEditText and two RecyclerViews. inflate creates the tree and delegates to
 * bind. bind finds the views in the order actions, done, input, typefaces, colours and throws
 * NullPointerException naming the first id not found. When all are present it builds the instance,
 * with no nested binding involved.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.core.ui.widget.AutoSizeEditText;
import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2TextActionsView;

/** Holds the views of fragment_editor_text: the text actions, done, the text field and the typeface and colour lists. */
public final class FragmentEditorTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Assigned from a generic lookup, so a view with this id of another class makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final VideoEditorV2TextActionsView editorTextActionsView;

  @NonNull
  public final Button doneButton;

  /**
   * An AutoSizeEditText, not a plain EditText, because the lookup's result is cast to this class
   * on assignment.
   */
  @NonNull
  public final AutoSizeEditText editorTextInputText;

  @NonNull
  public final RecyclerView textTypefacesRecyclerView;

  @NonNull
  public final RecyclerView textColorsRecyclerView;

  /**
   * Private; bind is its only caller, and it calls it only after all five lookups have succeeded.
   */
  private FragmentEditorTextBinding(@NonNull LinearLayout rootView, @NonNull VideoEditorV2TextActionsView editorTextActionsView, @NonNull Button doneButton, @NonNull AutoSizeEditText editorTextInputText, @NonNull RecyclerView textTypefacesRecyclerView, @NonNull RecyclerView textColorsRecyclerView) {
    this.rootView = rootView;
    this.editorTextActionsView = editorTextActionsView;
    this.doneButton = doneButton;
    this.editorTextInputText = editorTextInputText;
    this.textTypefacesRecyclerView = textTypefacesRecyclerView;
    this.textColorsRecyclerView = textColorsRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root comes back because attachToRoot is false. A true attachToParent adds it by
    // hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_editor_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorTextBinding bind(@NonNull View rootView) {
    int id;
    // id holds the view being tried when a break fires. A missing textTypefacesRecyclerView, for
    // instance, leaves that id for the message and skips the colours list.
    missingId: {
      id = R.id.editorTextActionsView;
      VideoEditorV2TextActionsView editorTextActionsView = ViewBindings.findChildViewById(rootView, id);
      if (editorTextActionsView == null) {
        break missingId;
      }
      id = R.id.doneButton;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }
      id = R.id.editorTextInputText;
      AutoSizeEditText editorTextInputText = ViewBindings.findChildViewById(rootView, id);
      if (editorTextInputText == null) {
        break missingId;
      }
      id = R.id.textTypefacesRecyclerView;
      RecyclerView textTypefacesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (textTypefacesRecyclerView == null) {
        break missingId;
      }
      id = R.id.textColorsRecyclerView;
      RecyclerView textColorsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (textColorsRecyclerView == null) {
        break missingId;
      }
      // Casting to LinearLayout throws ClassCastException if bind receives a root of another
      // class.
      return new FragmentEditorTextBinding((LinearLayout) rootView, editorTextActionsView, doneButton, editorTextInputText, textTypefacesRecyclerView, textColorsRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
