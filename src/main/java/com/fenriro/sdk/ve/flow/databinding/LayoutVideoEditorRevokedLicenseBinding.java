package com.fenriro.sdk.ve.flow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.ve.flow.R;

/**
 * Binds R.layout.layout_video_editor_revoked_license. revokedLicenseLayout is the root itself, not
 * a child.
 */
public final class LayoutVideoEditorRevokedLicenseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton revokedLicenseButton;

  @NonNull
  public final ConstraintLayout revokedLicenseLayout;

  @NonNull
  public final TextView revokedLicenseMessage;

  private LayoutVideoEditorRevokedLicenseBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton revokedLicenseButton,
      @NonNull ConstraintLayout revokedLicenseLayout, @NonNull TextView revokedLicenseMessage) {
    this.rootView = rootView;
    this.revokedLicenseButton = revokedLicenseButton;
    this.revokedLicenseLayout = revokedLicenseLayout;
    this.revokedLicenseMessage = revokedLicenseMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVideoEditorRevokedLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVideoEditorRevokedLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflate, so bind receives the inflated root. parent only supplies layout params
    // until it is added below.
    View root = inflater.inflate(R.layout.layout_video_editor_revoked_license, parent, false);
    // A null parent with attachToParent true throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVideoEditorRevokedLicenseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.revokedLicenseButton;
      AppCompatButton revokedLicenseButton = ViewBindings.findChildViewById(rootView, id);
      if (revokedLicenseButton == null) {
        break missingId;
      }

      // No lookup is done here, so this step cannot break out. A root that is not a
      // ConstraintLayout throws ClassCastException instead.
      ConstraintLayout revokedLicenseLayout = (ConstraintLayout) rootView;

      id = R.id.revokedLicenseMessage;
      TextView revokedLicenseMessage = ViewBindings.findChildViewById(rootView, id);
      if (revokedLicenseMessage == null) {
        break missingId;
      }

      // rootView and revokedLicenseLayout always refer to the same object.
      return new LayoutVideoEditorRevokedLicenseBinding((ConstraintLayout) rootView,
          revokedLicenseButton, revokedLicenseLayout, revokedLicenseMessage);
    }
    // Only the button or message lookups can reach this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
