/*
 * Binds the text_style_bottom_sheet layout into typed fields. inflate builds the tree with a
 * FrameLayout root and passes it to bind, which resolves six children by id in a fixed order and
 * throws a NullPointerException naming the first id it cannot find. The constructor is private, so
 * these two static methods are the only way to get an instance.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.editor.v2.MotionEventListenerView;

/** Holds the views of text_style_bottom_sheet: the background that passes touches on, the sheet's container with close, the style groups, done and the styles. */
public final class TextStyleBottomSheetBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object bind received, cast to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MotionEventListenerView background;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final RecyclerView textStyleGroupList;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final RecyclerView textStyleList;

  private TextStyleBottomSheetBinding(@NonNull FrameLayout rootView, @NonNull MotionEventListenerView background, @NonNull LinearLayout container, @NonNull Button closeButton, @NonNull RecyclerView textStyleGroupList, @NonNull Button doneButton, @NonNull RecyclerView textStyleList) {
    this.rootView = rootView;
    this.background = background;
    this.container = container;
    this.closeButton = closeButton;
    this.textStyleGroupList = textStyleGroupList;
    this.doneButton = doneButton;
    this.textStyleList = textStyleList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextStyleBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params for the root; attaching is done by hand just below, so
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.text_style_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextStyleBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves this block with break, skipping the constructor and reaching the
    // shared throw below.
    missingId: {
      // id is stored before each search so the error names the missing view; with both closeButton
      // and doneButton absent, the message names closeButton because it is checked first.
      id = R.id.background;
      MotionEventListenerView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }
      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }
      id = R.id.textStyleGroupList;
      RecyclerView textStyleGroupList = ViewBindings.findChildViewById(rootView, id);
      if (textStyleGroupList == null) {
        break missingId;
      }
      id = R.id.doneButton;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }
      id = R.id.textStyleList;
      RecyclerView textStyleList = ViewBindings.findChildViewById(rootView, id);
      if (textStyleList == null) {
        break missingId;
      }
      // A root that is not a FrameLayout throws ClassCastException here, after all six lookups
      // have succeeded.
      return new TextStyleBottomSheetBinding((FrameLayout) rootView, background, container, closeButton, textStyleGroupList, doneButton, textStyleList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
