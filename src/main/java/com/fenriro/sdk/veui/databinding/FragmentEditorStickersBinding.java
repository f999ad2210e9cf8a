/*
 * Binds the fragment_editor_stickers layout, whose root is a LinearLayout. Most children are
 * stored as plain views, but one child is wrapped in its own binding through
 * ViewNoConnectionBinding.bind, so callers reach its inner views through a nested object. Inflate
 * creates the layout without attaching it and delegates to bind. Bind checks the children in field
 * order and builds the instance only when every one is present. Otherwise it throws a
 * NullPointerException naming the first missing id, while a root of the wrong type throws a
 * ClassCastException.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.widget.EditorSearchView;
import com.fenriro.sdk.veui.R;

public final class FragmentEditorStickersBinding implements ViewBinding {
  /**
   * Root of the inflated tree. It is the same object as stickersParentView, exposed through
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout editorStickersContentParentView;

  /**
   * Holds a binding, not a view. Callers reach the child's inner views through this object, whose
   * construction is done by ViewNoConnectionBinding.bind during this class's bind.
   */
  @NonNull
  public final ViewNoConnectionBinding editorStickersNoConnection;

  @NonNull
  public final TextView editorStickersNoStickers;

  @NonNull
  public final RecyclerView editorStickersRv;

  @NonNull
  public final EditorSearchView editorStickersSearch;

  /**
   * The root view itself, kept under its id name. It refers to the same instance as rootView.
   */
  @NonNull
  public final LinearLayout stickersParentView;

  private FragmentEditorStickersBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout editorStickersContentParentView,
      @NonNull ViewNoConnectionBinding editorStickersNoConnection,
      @NonNull TextView editorStickersNoStickers, @NonNull RecyclerView editorStickersRv,
      @NonNull EditorSearchView editorStickersSearch, @NonNull LinearLayout stickersParentView) {
    this.rootView = rootView;
    this.editorStickersContentParentView = editorStickersContentParentView;
    this.editorStickersNoConnection = editorStickersNoConnection;
    this.editorStickersNoStickers = editorStickersNoStickers;
    this.editorStickersRv = editorStickersRv;
    this.editorStickersSearch = editorStickersSearch;
    this.stickersParentView = stickersParentView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorStickersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditorStickersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false. The parent only shapes the root's layout params, and attaching
    // is done explicitly so bind gets the layout's root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_editor_stickers, parent, false);
    // Requires a non-null parent when true; otherwise addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorStickersBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on the first missing one, leaves the block
    // with its id so the error can name it.
    int id;
    // Every failed lookup leaves the block with id set to the missing child, so the code after the
    // block names only the first absent view.
    missingId: {
      id = R.id.editorStickersContentParentView;
      FrameLayout editorStickersContentParentView = ViewBindings.findChildViewById(rootView, id);
      if (editorStickersContentParentView == null) {
        break missingId;
      }

      id = R.id.editorStickersNoConnection;
      // Looked up as a plain View because this method only checks that the child exists. Its
      // contents are handed to the nested bind on the next line.
      View editorStickersNoConnection = ViewBindings.findChildViewById(rootView, id);
      if (editorStickersNoConnection == null) {
        break missingId;
      }
      // The nested bind runs right away, before the remaining lookups. Any exception it throws
      // propagates out of this method before editorStickersNoStickers and the later children are
      // checked.
      ViewNoConnectionBinding binding_editorStickersNoConnection = ViewNoConnectionBinding.bind(editorStickersNoConnection);

      id = R.id.editorStickersNoStickers;
      TextView editorStickersNoStickers = ViewBindings.findChildViewById(rootView, id);
      if (editorStickersNoStickers == null) {
        break missingId;
      }

      id = R.id.editorStickersRv;
      RecyclerView editorStickersRv = ViewBindings.findChildViewById(rootView, id);
      if (editorStickersRv == null) {
        break missingId;
      }

      id = R.id.editorStickersSearch;
      EditorSearchView editorStickersSearch = ViewBindings.findChildViewById(rootView, id);
      if (editorStickersSearch == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds. So when children are missing, a root
      // that is not a LinearLayout is reported as a missing id rather than as a
      // ClassCastException.
      LinearLayout stickersParentView = (LinearLayout) rootView;

      // The root appears twice in the arguments, as rootView and as stickersParentView. The nested
      // binding is passed in place of the raw child view.
      return new FragmentEditorStickersBinding((LinearLayout) rootView,
          editorStickersContentParentView, binding_editorStickersNoConnection,
          editorStickersNoStickers, editorStickersRv, editorStickersSearch, stickersParentView);
    }
    // Converts the failing id into its full resource name so the exception message shows which
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
