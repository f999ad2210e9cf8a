/*
 * Binds one equalizer item layout, a FrameLayout root holding a CheckableEffectView. inflate
 * inflates without attaching, optionally adds the view to the parent, and calls bind. bind checks
 * the single child directly, without a labeled block, and either throws a NullPointerException
 * naming its id or builds the instance.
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

import com.fenriro.sdk.core.ui.widget.CheckableEffectView;
import com.fenriro.sdk.veui.R;

/** Holds the view of item_equalizer_effect: one equalizer of the list. */
public final class ItemEqualizerEffectBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckableEffectView equalizerItemEffectView;

  private ItemEqualizerEffectBinding(@NonNull FrameLayout rootView,
      @NonNull CheckableEffectView equalizerItemEffectView) {
    this.rootView = rootView;
    this.equalizerItemEffectView = equalizerItemEffectView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEqualizerEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_equalizer_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEqualizerEffectBinding bind(@NonNull View rootView) {
    // With one child there is nothing to break out of, so the id is fixed and checked inline.
    int id = R.id.equalizerItemEffectView;
    CheckableEffectView equalizerItemEffectView = ViewBindings.findChildViewById(rootView, id);
    if (equalizerItemEffectView == null) {
      // The message carries the full resource name of R.id.equalizerItemEffectView, resolved
      // through the root's resources.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    // The cast throws ClassCastException if the root is not a FrameLayout.
    return new ItemEqualizerEffectBinding((FrameLayout) rootView, equalizerItemEffectView);
  }
}
