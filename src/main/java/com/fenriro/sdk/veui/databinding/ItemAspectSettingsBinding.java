/*
 * Binds the aspect settings item layout, whose LinearLayout root holds a bordered image and a
 * description text. The one-argument inflate passes no parent and no attaching to the
 * three-argument one. That method inflates, optionally attaches, and ends in bind, which requires
 * both child ids and throws a NullPointerException naming the first one absent.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.core.ui.widget.BorderedImageView;
import com.fenriro.sdk.veui.R;

/** Holds the views of item_aspect_settings. */
public final class ItemAspectSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BorderedImageView aspectSettingsImage;

  @NonNull
  public final TextView aspectSettingsDescription;

  @NonNull
  public final LinearLayout aspectSettingsParent;

  /**
   * bind passes the root again as aspectSettingsParent, so this field and getRoot return the same
   * LinearLayout.
   */
  private ItemAspectSettingsBinding(@NonNull LinearLayout rootView, @NonNull BorderedImageView aspectSettingsImage, @NonNull TextView aspectSettingsDescription, @NonNull LinearLayout aspectSettingsParent) {
    this.rootView = rootView;
    this.aspectSettingsImage = aspectSettingsImage;
    this.aspectSettingsDescription = aspectSettingsDescription;
    this.aspectSettingsParent = aspectSettingsParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAspectSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAspectSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_aspect_settings, parent, false);
    // A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAspectSettingsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it on the missing view; a missing
    // description, for example, leaves R.id.aspectSettingsDescription for the message.
    missingId: {
      id = R.id.aspectSettingsImage;
      BorderedImageView aspectSettingsImage = ViewBindings.findChildViewById(rootView, id);
      if (aspectSettingsImage == null) {
        break missingId;
      }

      id = R.id.aspectSettingsDescription;
      TextView aspectSettingsDescription = ViewBindings.findChildViewById(rootView, id);
      if (aspectSettingsDescription == null) {
        break missingId;
      }

      // The root goes in twice, as root and as aspectSettingsParent; both casts throw
      // ClassCastException if it is not a LinearLayout.
      return new ItemAspectSettingsBinding((LinearLayout) rootView, aspectSettingsImage, aspectSettingsDescription, (LinearLayout) rootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
