/*
 * Binds the fragment_sharing layout to typed, final view fields along the same path as the photo
 * editor binding. inflate produces the root without attaching it through LayoutInflater, and bind
 * looks up each required child by id in field order. bind calls the private constructor only when
 * no lookup comes back null. A missing view ends the lookups at once and raises a
 * NullPointerException carrying that view's resource name. The root must be a ConstraintLayout,
 * since it is cast without a check.
 */
package com.fenriro.sdk.pe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.pe.R;

public final class FragmentSharingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final ImageView facebookBtn;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView instagramBtn;

  @NonNull
  public final ImageView otherBtn;

  @NonNull
  public final LinearLayout savedLayout;

  @NonNull
  public final Group sharingButtons;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  private FragmentSharingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView backButton, @NonNull AppCompatImageView closeButton,
      @NonNull ImageView facebookBtn, @NonNull ImageView imageView,
      @NonNull ImageView instagramBtn, @NonNull ImageView otherBtn,
      @NonNull LinearLayout savedLayout, @NonNull Group sharingButtons, @NonNull TextView textView,
      @NonNull TextView textView4, @NonNull TextView textView5) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.closeButton = closeButton;
    this.facebookBtn = facebookBtn;
    this.imageView = imageView;
    this.instagramBtn = instagramBtn;
    this.otherBtn = otherBtn;
    this.savedLayout = savedLayout;
    this.sharingButtons = sharingButtons;
    this.textView = textView;
    this.textView4 = textView4;
    this.textView5 = textView5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root's layout attributes are not applied and the returned root is
   * detached.
   */
  @NonNull
  public static FragmentSharingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it after
   * inflation.
   */
  @NonNull
  public static FragmentSharingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root, which is the view bind
    // expects, rather than parent.
    View root = inflater.inflate(R.layout.fragment_sharing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches below the root, never the root itself. A view with a matching id
   * but another class fails with a ClassCastException at its assignment rather than taking the
   * missing-view path.
   */
  @NonNull
  public static FragmentSharingBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // Each break skips the return and falls through to the error path; lookups stop at the first
    // missing view, so if both closeButton and textView5 are absent, only closeButton is reported.
    missingId: {
      id = R.id.backButton;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.facebookBtn;
      ImageView facebookBtn = ViewBindings.findChildViewById(rootView, id);
      if (facebookBtn == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.instagramBtn;
      ImageView instagramBtn = ViewBindings.findChildViewById(rootView, id);
      if (instagramBtn == null) {
        break missingId;
      }

      id = R.id.otherBtn;
      ImageView otherBtn = ViewBindings.findChildViewById(rootView, id);
      if (otherBtn == null) {
        break missingId;
      }

      id = R.id.savedLayout;
      LinearLayout savedLayout = ViewBindings.findChildViewById(rootView, id);
      if (savedLayout == null) {
        break missingId;
      }

      id = R.id.sharingButtons;
      Group sharingButtons = ViewBindings.findChildViewById(rootView, id);
      if (sharingButtons == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      // The root is cast here without a check, so a root that is not a ConstraintLayout throws a
      // ClassCastException only after all lookups have succeeded.
      return new FragmentSharingBinding((ConstraintLayout) rootView, backButton, closeButton,
          facebookBtn, imageView, instagramBtn, otherBtn, savedLayout, sharingButtons, textView,
          textView4, textView5);
    }
    // id still holds the last id tried, so the message names the missing view, for example a name
    // ending in id/textView4 when only that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
