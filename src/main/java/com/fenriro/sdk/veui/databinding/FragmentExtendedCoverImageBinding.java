/*
 * Binds the cover-image screen on a FrameLayout root: buttons, a background view, an image, a
 * SurfaceView, a ThumbnailPickerView and a ProgressBar. Unlike the other bindings, the lookups
 * happen inside the constructor through the find helper, which throws at once on a missing id.
 * bind only casts the root and calls the constructor, and inflate builds the tree and passes it to
 * bind.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.ThumbnailPickerView;

/** Holds the views of fragment_extended_cover_image: preview, frame picker, photo and buttons. */
public final class FragmentExtendedCoverImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The root itself, not found by id, so it is the same object getRoot returns.
   */
  @NonNull
  public final FrameLayout extendedCoverImageParentView;

  @NonNull
  public final Button extendedCoverImageCancelButton;

  @NonNull
  public final Button extendedCoverImageDoneButton;

  @NonNull
  public final Button extendedCoverImageChooseGalleryButton;

  @NonNull
  public final Button extendedCoverImageDeleteCoverButton;

  @NonNull
  public final View extendedCoverImageDeleteCoverBackground;

  @NonNull
  public final ImageView extendedCoverImageExternalPhoto;

  @NonNull
  public final SurfaceView extendedCoverImageSurfaceView;

  @NonNull
  public final ThumbnailPickerView extendedCoverImageThumbnailPicker;

  @NonNull
  public final ProgressBar extendedCoverImageWaitDialog;

  /**
   * Each find call throws on its own, so the first missing id in assignment order aborts
   * construction. For example, a missing done button stops it before the gallery button is
   * searched.
   */
  private FragmentExtendedCoverImageBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.extendedCoverImageParentView = rootView;
    this.extendedCoverImageCancelButton = find(rootView, R.id.extendedCoverImageCancelButton);
    this.extendedCoverImageDoneButton = find(rootView, R.id.extendedCoverImageDoneButton);
    this.extendedCoverImageChooseGalleryButton = find(rootView, R.id.extendedCoverImageChooseGalleryButton);
    this.extendedCoverImageDeleteCoverButton = find(rootView, R.id.extendedCoverImageDeleteCoverButton);
    this.extendedCoverImageDeleteCoverBackground = find(rootView, R.id.extendedCoverImageDeleteCoverBackground);
    this.extendedCoverImageExternalPhoto = find(rootView, R.id.extendedCoverImageExternalPhoto);
    this.extendedCoverImageSurfaceView = find(rootView, R.id.extendedCoverImageSurfaceView);
    this.extendedCoverImageThumbnailPicker = find(rootView, R.id.extendedCoverImageThumbnailPicker);
    this.extendedCoverImageWaitDialog = find(rootView, R.id.extendedCoverImageWaitDialog);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExtendedCoverImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout's root for bind. A true
    // attachToParent then requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_extended_cover_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExtendedCoverImageBinding bind(@NonNull View rootView) {
    // The FrameLayout cast happens before any lookup, so a wrong root class throws
    // ClassCastException ahead of any missing-view check.
    return new FragmentExtendedCoverImageBinding((FrameLayout) rootView);
  }

  /** The view with the id, or a NullPointerException naming the missing id. */
  @NonNull
  private static <T extends View> T find(@NonNull View rootView, int id) {
    // T is inferred from the field being assigned. A found view of another class throws
    // ClassCastException at that assignment rather than inside this method.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // The exception's text combines the fixed prefix with the id's full resource name.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
