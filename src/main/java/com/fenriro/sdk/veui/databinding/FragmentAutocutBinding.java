/*
 * Holds typed references to the views of the fragment_autocut layout so callers can reach them
 * without repeated id lookups. Either inflate overload creates the layout and passes its root to
 * bind. Bind can also be called directly on a root that is already inflated. It resolves every
 * required child by id in a fixed order and builds the instance only when all of them are found.
 * The fields are final and set once in the private constructor, so a binding always reflects the
 * one view tree it was built from. A missing child, or a root that is not a ConstraintLayout,
 * makes bind throw instead of returning a partial binding.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class FragmentAutocutBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed only through getRoot, which is the single
   * accessor the ViewBinding contract requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group applies visibility and elevation to all the views it references at
   * once. The same holds for autocutLoadingGroup and presentingGroup, so toggling a group shows or
   * hides its whole set of views.
   */
  @NonNull
  public final Group autoCutErrorGroup;

  @NonNull
  public final AppCompatImageView autocutBackView;

  @NonNull
  public final AppCompatImageButton autocutCancelButton;

  @NonNull
  public final AppCompatImageButton autocutDoneButton;

  @NonNull
  public final Button autocutErrorButton;

  @NonNull
  public final TextView autocutErrorDescription;

  @NonNull
  public final TextView autocutErrorTitle;

  @NonNull
  public final View autocutLoadingBackground;

  @NonNull
  public final Group autocutLoadingGroup;

  @NonNull
  public final AppCompatImageButton autocutPlayButton;

  @NonNull
  public final FrameLayout autocutSurfaceParentView;

  @NonNull
  public final RecyclerView autocutThemesRecyclerView;

  @NonNull
  public final TextView autocutThemesTitle;

  @NonNull
  public final SurfaceView autocutVideoPreview;

  /**
   * A ConstraintLayout Barrier is a layout-only helper whose position follows the outermost edge
   * of the views it references. It is still bound like any other child, so it must exist in the
   * layout or bind fails. The same applies to bottomBarrier.
   */
  @NonNull
  public final Barrier autocutVideoPreviewBarrier;

  @NonNull
  public final TextView autocutWarningSubtitle;

  @NonNull
  public final Barrier bottomBarrier;

  @NonNull
  public final View buttonsBackground;

  @NonNull
  public final ShapeableImageView imagePreview;

  @NonNull
  public final Group presentingGroup;

  @NonNull
  public final TextView processingTextView;

  /**
   * Private so that instances come only from bind, which guarantees each argument was actually
   * found. The root must be the same view the children were looked up in.
   */
  private FragmentAutocutBinding(@NonNull ConstraintLayout rootView, @NonNull Group autoCutErrorGroup,
      @NonNull AppCompatImageView autocutBackView, @NonNull AppCompatImageButton autocutCancelButton,
      @NonNull AppCompatImageButton autocutDoneButton, @NonNull Button autocutErrorButton,
      @NonNull TextView autocutErrorDescription, @NonNull TextView autocutErrorTitle,
      @NonNull View autocutLoadingBackground, @NonNull Group autocutLoadingGroup,
      @NonNull AppCompatImageButton autocutPlayButton, @NonNull FrameLayout autocutSurfaceParentView,
      @NonNull RecyclerView autocutThemesRecyclerView, @NonNull TextView autocutThemesTitle,
      @NonNull SurfaceView autocutVideoPreview, @NonNull Barrier autocutVideoPreviewBarrier,
      @NonNull TextView autocutWarningSubtitle, @NonNull Barrier bottomBarrier,
      @NonNull View buttonsBackground, @NonNull ShapeableImageView imagePreview,
      @NonNull Group presentingGroup, @NonNull TextView processingTextView) {
    this.rootView = rootView;
    this.autoCutErrorGroup = autoCutErrorGroup;
    this.autocutBackView = autocutBackView;
    this.autocutCancelButton = autocutCancelButton;
    this.autocutDoneButton = autocutDoneButton;
    this.autocutErrorButton = autocutErrorButton;
    this.autocutErrorDescription = autocutErrorDescription;
    this.autocutErrorTitle = autocutErrorTitle;
    this.autocutLoadingBackground = autocutLoadingBackground;
    this.autocutLoadingGroup = autocutLoadingGroup;
    this.autocutPlayButton = autocutPlayButton;
    this.autocutSurfaceParentView = autocutSurfaceParentView;
    this.autocutThemesRecyclerView = autocutThemesRecyclerView;
    this.autocutThemesTitle = autocutThemesTitle;
    this.autocutVideoPreview = autocutVideoPreview;
    this.autocutVideoPreviewBarrier = autocutVideoPreviewBarrier;
    this.autocutWarningSubtitle = autocutWarningSubtitle;
    this.bottomBarrier = bottomBarrier;
    this.buttonsBackground = buttonsBackground;
    this.imagePreview = imagePreview;
    this.presentingGroup = presentingGroup;
    this.processingTextView = processingTextView;
  }

  /**
   * Returns the exact ConstraintLayout that bind received, not a copy or a wrapper.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root gets no layout params from a container and is not attached
   * to anything. The caller must add it to the hierarchy itself.
   */
  @NonNull
  public static FragmentAutocutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAutocutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with attachToRoot false, and the parent is passed only so the
    // inflater can build layout params that match it. Attaching is done by addView below. Because
    // of this, the returned view is always the layout's own root rather than the parent, and bind
    // needs that root.
    View root = inflater.inflate(R.layout.fragment_autocut, parent, false);
    // Passing true here requires a non-null parent; with a null parent the addView call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAutocutBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; on the first missing one, leaves the block
    // with its id so the error can name it.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the id that
    // failed. Only the path where every child is found returns from inside the block, so the code
    // after it runs only on failure.
    missingId: {
      // Lookups run in field order, and when several children are missing only the first one in
      // this order is reported. For example, if autocutErrorTitle and processingTextView are both
      // absent, id equals R.id.autocutErrorTitle at the break, and the message names only that
      // view.
      id = R.id.autoCutErrorGroup;
      Group autoCutErrorGroup = ViewBindings.findChildViewById(rootView, id);
      if (autoCutErrorGroup == null) {
        break missingId;
      }

      id = R.id.autocutBackView;
      AppCompatImageView autocutBackView = ViewBindings.findChildViewById(rootView, id);
      if (autocutBackView == null) {
        break missingId;
      }

      id = R.id.autocutCancelButton;
      AppCompatImageButton autocutCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (autocutCancelButton == null) {
        break missingId;
      }

      id = R.id.autocutDoneButton;
      AppCompatImageButton autocutDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (autocutDoneButton == null) {
        break missingId;
      }

      id = R.id.autocutErrorButton;
      Button autocutErrorButton = ViewBindings.findChildViewById(rootView, id);
      if (autocutErrorButton == null) {
        break missingId;
      }

      id = R.id.autocutErrorDescription;
      TextView autocutErrorDescription = ViewBindings.findChildViewById(rootView, id);
      if (autocutErrorDescription == null) {
        break missingId;
      }

      id = R.id.autocutErrorTitle;
      TextView autocutErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (autocutErrorTitle == null) {
        break missingId;
      }

      id = R.id.autocutLoadingBackground;
      View autocutLoadingBackground = ViewBindings.findChildViewById(rootView, id);
      if (autocutLoadingBackground == null) {
        break missingId;
      }

      id = R.id.autocutLoadingGroup;
      Group autocutLoadingGroup = ViewBindings.findChildViewById(rootView, id);
      if (autocutLoadingGroup == null) {
        break missingId;
      }

      id = R.id.autocutPlayButton;
      AppCompatImageButton autocutPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (autocutPlayButton == null) {
        break missingId;
      }

      id = R.id.autocutSurfaceParentView;
      FrameLayout autocutSurfaceParentView = ViewBindings.findChildViewById(rootView, id);
      if (autocutSurfaceParentView == null) {
        break missingId;
      }

      id = R.id.autocutThemesRecyclerView;
      RecyclerView autocutThemesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (autocutThemesRecyclerView == null) {
        break missingId;
      }

      id = R.id.autocutThemesTitle;
      TextView autocutThemesTitle = ViewBindings.findChildViewById(rootView, id);
      if (autocutThemesTitle == null) {
        break missingId;
      }

      id = R.id.autocutVideoPreview;
      SurfaceView autocutVideoPreview = ViewBindings.findChildViewById(rootView, id);
      if (autocutVideoPreview == null) {
        break missingId;
      }

      id = R.id.autocutVideoPreviewBarrier;
      Barrier autocutVideoPreviewBarrier = ViewBindings.findChildViewById(rootView, id);
      if (autocutVideoPreviewBarrier == null) {
        break missingId;
      }

      id = R.id.autocutWarningSubtitle;
      TextView autocutWarningSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (autocutWarningSubtitle == null) {
        break missingId;
      }

      id = R.id.bottomBarrier;
      Barrier bottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarrier == null) {
        break missingId;
      }

      id = R.id.buttonsBackground;
      View buttonsBackground = ViewBindings.findChildViewById(rootView, id);
      if (buttonsBackground == null) {
        break missingId;
      }

      id = R.id.imagePreview;
      ShapeableImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.presentingGroup;
      Group presentingGroup = ViewBindings.findChildViewById(rootView, id);
      if (presentingGroup == null) {
        break missingId;
      }

      id = R.id.processingTextView;
      TextView processingTextView = ViewBindings.findChildViewById(rootView, id);
      if (processingTextView == null) {
        break missingId;
      }

      // This cast throws a ClassCastException if rootView is not a ConstraintLayout, for example
      // when bind is handed the root of a different layout. It is reached only after all 21
      // lookups succeed.
      return new FragmentAutocutBinding((ConstraintLayout) rootView, autoCutErrorGroup,
          autocutBackView, autocutCancelButton, autocutDoneButton, autocutErrorButton,
          autocutErrorDescription, autocutErrorTitle, autocutLoadingBackground,
          autocutLoadingGroup, autocutPlayButton, autocutSurfaceParentView,
          autocutThemesRecyclerView, autocutThemesTitle, autocutVideoPreview,
          autocutVideoPreviewBarrier, autocutWarningSubtitle, bottomBarrier, buttonsBackground,
          imagePreview, presentingGroup, processingTextView);
    }
    // getResourceName returns the full resource name, in package:type/entry form, for the id that
    // failed. This lets the message show the view's XML id instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means no caller ever gets a binding with an absent
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
