/*
 * Binds the speed_v2_bottom_sheet layout into typed fields. inflate builds the tree and hands its
 * ConstraintLayout root to bind, which finds the two required children by id and throws naming the
 * first one that is absent. The included bottom actions view is wrapped in its own
 * EditV2BottomActionsBinding.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.veui.R;

/** Holds the views of speed_v2_bottom_sheet. */
public final class SpeedV2BottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditV2BottomActionsBinding bottomActionsView;

  @NonNull
  public final RecyclerView effectsRv;

  private SpeedV2BottomSheetBinding(@NonNull ConstraintLayout rootView, @NonNull EditV2BottomActionsBinding bottomActionsView, @NonNull RecyclerView effectsRv) {
    this.rootView = rootView;
    this.bottomActionsView = bottomActionsView;
    this.effectsRv = effectsRv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpeedV2BottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's layout params here; attaching is done by hand just below, so
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.speed_v2_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpeedV2BottomSheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottomActionsView;
      View bottomActionsViewView = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionsViewView == null) {
        break missingId;
      }
      // Bound as soon as its root is found, so any failure in EditV2BottomActionsBinding.bind
      // surfaces before effectsRv is checked.
      EditV2BottomActionsBinding bottomActionsView = EditV2BottomActionsBinding.bind(bottomActionsViewView);

      id = R.id.effectsRv;
      RecyclerView effectsRv = ViewBindings.findChildViewById(rootView, id);
      if (effectsRv == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout, even after both children
      // were found.
      return new SpeedV2BottomSheetBinding((ConstraintLayout) rootView, bottomActionsView, effectsRv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
