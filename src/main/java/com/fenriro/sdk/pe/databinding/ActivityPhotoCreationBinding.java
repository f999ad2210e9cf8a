package com.fenriro.sdk.pe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.pe.R;

/**
 * Binds R.layout.activity_photo_creation: the fragment container and the revoked-licence view over it.
 */
public final class ActivityPhotoCreationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainerView;

  @NonNull
  public final LayoutPhotoEditorRevokedLicenseBinding revokedLicenseParentView;

  private ActivityPhotoCreationBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout fragmentContainerView, @NonNull LayoutPhotoEditorRevokedLicenseBinding revokedLicenseParentView) {
    this.rootView = rootView;
    this.fragmentContainerView = fragmentContainerView;
    this.revokedLicenseParentView = revokedLicenseParentView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoCreationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_photo_creation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoCreationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fragmentContainerView;
      FrameLayout fragmentContainerView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerView == null) {
        break missingId;
      }

      id = R.id.revokedLicenseParentView;
      View revokedLicenseParentViewView = ViewBindings.findChildViewById(rootView, id);
      if (revokedLicenseParentViewView == null) {
        break missingId;
      }
      LayoutPhotoEditorRevokedLicenseBinding revokedLicenseParentView = LayoutPhotoEditorRevokedLicenseBinding.bind(revokedLicenseParentViewView);

      return new ActivityPhotoCreationBinding((FrameLayout) rootView, fragmentContainerView, revokedLicenseParentView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
