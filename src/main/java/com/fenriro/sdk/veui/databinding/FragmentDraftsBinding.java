/*
 * Binds the fragment_drafts layout: a back image, an empty-state text, a list and a title, plus
 * the root exposed a second time under its own id name. Inflate creates the layout without
 * attaching it and then delegates to bind. Bind resolves the children in order and throws if any
 * of them is missing.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

public final class FragmentDraftsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView draftsBackView;

  @NonNull
  public final TextView draftsEmptyDescriptionView;

  /**
   * Same object as rootView and getRoot(). It comes from the root itself, not from a lookup among
   * its children.
   */
  @NonNull
  public final ConstraintLayout draftsParentView;

  @NonNull
  public final RecyclerView draftsRecyclerView;

  @NonNull
  public final TextView draftsTitleView;

  private FragmentDraftsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView draftsBackView,
      @NonNull TextView draftsEmptyDescriptionView, @NonNull ConstraintLayout draftsParentView,
      @NonNull RecyclerView draftsRecyclerView, @NonNull TextView draftsTitleView) {
    this.rootView = rootView;
    this.draftsBackView = draftsBackView;
    this.draftsEmptyDescriptionView = draftsEmptyDescriptionView;
    this.draftsParentView = draftsParentView;
    this.draftsRecyclerView = draftsRecyclerView;
    this.draftsTitleView = draftsTitleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDraftsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root has no container layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDraftsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lets the inflater build fitting layout params. The root is attached below,
    // only when requested, and a null parent with attachToParent true throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_drafts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDraftsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on the first missing one, leaves the block
    // with its id so the error can name it.
    int id;
    // On the first child not found, the block exits with id naming it. The message then names only
    // that view, even if later children are also absent.
    missingId: {
      id = R.id.draftsBackView;
      AppCompatImageView draftsBackView = ViewBindings.findChildViewById(rootView, id);
      if (draftsBackView == null) {
        break missingId;
      }

      id = R.id.draftsEmptyDescriptionView;
      TextView draftsEmptyDescriptionView = ViewBindings.findChildViewById(rootView, id);
      if (draftsEmptyDescriptionView == null) {
        break missingId;
      }

      // The root itself is taken by a cast, with no lookup and no missing check. Because this cast
      // comes before the last two lookups, a root that is not a ConstraintLayout throws a
      // ClassCastException here, even if draftsRecyclerView or draftsTitleView is also missing.
      ConstraintLayout draftsParentView = (ConstraintLayout) rootView;

      id = R.id.draftsRecyclerView;
      RecyclerView draftsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (draftsRecyclerView == null) {
        break missingId;
      }

      id = R.id.draftsTitleView;
      TextView draftsTitleView = ViewBindings.findChildViewById(rootView, id);
      if (draftsTitleView == null) {
        break missingId;
      }

      // rootView and draftsParentView are passed as the same instance, so the two fields always
      // refer to one view.
      return new FragmentDraftsBinding((ConstraintLayout) rootView, draftsBackView,
          draftsEmptyDescriptionView, draftsParentView, draftsRecyclerView, draftsTitleView);
    }
    // Reached only after a break. The failing id is turned into its full resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
