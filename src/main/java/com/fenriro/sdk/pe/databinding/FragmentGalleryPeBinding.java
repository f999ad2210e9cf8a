package com.fenriro.sdk.pe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.pe.R;

/**
 * Binds R.layout.fragment_gallery_pe: the album picker over the grid of images.
 */
public final class FragmentGalleryPeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView albumsButton;

  @NonNull
  public final RecyclerView albumsRecyclerView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView currentAlbum;

  @NonNull
  public final TextView emptyGallery;

  @NonNull
  public final RecyclerView galleryRecyclerView;

  private FragmentGalleryPeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView albumsButton, @NonNull RecyclerView albumsRecyclerView, @NonNull ImageView backButton, @NonNull TextView currentAlbum, @NonNull TextView emptyGallery, @NonNull RecyclerView galleryRecyclerView) {
    this.rootView = rootView;
    this.albumsButton = albumsButton;
    this.albumsRecyclerView = albumsRecyclerView;
    this.backButton = backButton;
    this.currentAlbum = currentAlbum;
    this.emptyGallery = emptyGallery;
    this.galleryRecyclerView = galleryRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryPeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryPeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_gallery_pe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryPeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.albumsButton;
      ImageView albumsButton = ViewBindings.findChildViewById(rootView, id);
      if (albumsButton == null) {
        break missingId;
      }

      id = R.id.albumsRecyclerView;
      RecyclerView albumsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (albumsRecyclerView == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.currentAlbum;
      TextView currentAlbum = ViewBindings.findChildViewById(rootView, id);
      if (currentAlbum == null) {
        break missingId;
      }

      id = R.id.emptyGallery;
      TextView emptyGallery = ViewBindings.findChildViewById(rootView, id);
      if (emptyGallery == null) {
        break missingId;
      }

      id = R.id.galleryRecyclerView;
      RecyclerView galleryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (galleryRecyclerView == null) {
        break missingId;
      }

      return new FragmentGalleryPeBinding((ConstraintLayout) rootView, albumsButton, albumsRecyclerView, backButton, currentAlbum, emptyGallery, galleryRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
