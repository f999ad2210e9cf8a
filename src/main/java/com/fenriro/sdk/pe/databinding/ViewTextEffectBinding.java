/*
 * Binds the view_text_effect layout without child fields: inflate adds the layout's views straight
 * into the given parent, and the binding wraps that parent as its root.
 */
package com.fenriro.sdk.pe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.pe.R;

public final class ViewTextEffectBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ViewTextEffectBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTextEffectBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }

    // The two-argument inflate attaches to parent, so bind receives parent itself rather than a
    // separate item root.
    inflater.inflate(R.layout.view_text_effect, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewTextEffectBinding bind(@NonNull View rootView) {
    // Rejects null explicitly; bind does no child lookups, so any non-null view is accepted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ViewTextEffectBinding(rootView);
  }
}
