package com.fenriro.sdk.ve.flow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.pe.databinding.LayoutPhotoEditorRevokedLicenseBinding;
import com.fenriro.sdk.ve.flow.R;

/**
 * Binds R.layout.activity_video_creation: the fragment container, the blur view, the progress bar
 * and the revoked-licence view over them (the same views as the photo editor's, bound by its binding).
 * videoCreationParentView is the root itself.
 */
public final class ActivityVideoCreationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LayoutPhotoEditorRevokedLicenseBinding revokedLicenseParentView;

  @NonNull
  public final View videoCreationBlurView;

  @NonNull
  public final FrameLayout videoCreationFragmentContainer;

  @NonNull
  public final FrameLayout videoCreationParentView;

  private ActivityVideoCreationBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressBar,
      @NonNull LayoutPhotoEditorRevokedLicenseBinding revokedLicenseParentView,
      @NonNull View videoCreationBlurView, @NonNull FrameLayout videoCreationFragmentContainer) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.revokedLicenseParentView = revokedLicenseParentView;
    this.videoCreationBlurView = videoCreationBlurView;
    this.videoCreationFragmentContainer = videoCreationFragmentContainer;
    this.videoCreationParentView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoCreationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_video_creation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoCreationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.revokedLicenseParentView;
      View revokedLicenseParentViewView = ViewBindings.findChildViewById(rootView, id);
      if (revokedLicenseParentViewView == null) {
        break missingId;
      }
      LayoutPhotoEditorRevokedLicenseBinding revokedLicenseParentView =
          LayoutPhotoEditorRevokedLicenseBinding.bind(revokedLicenseParentViewView);

      id = R.id.videoCreationBlurView;
      View videoCreationBlurView = ViewBindings.findChildViewById(rootView, id);
      if (videoCreationBlurView == null) {
        break missingId;
      }

      id = R.id.videoCreationFragmentContainer;
      FrameLayout videoCreationFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoCreationFragmentContainer == null) {
        break missingId;
      }

      return new ActivityVideoCreationBinding((FrameLayout) rootView, progressBar,
          revokedLicenseParentView, videoCreationBlurView, videoCreationFragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
