/*
 * Binds the second aspect settings item layout: a LinearLayout root with one ImageView and one
 * TextView. inflate inflates without attaching, adds the view to the parent only on request, and
 * passes the root to bind. bind requires both children and throws a NullPointerException naming
 * the first one it cannot find.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.veui.R;

/** Holds the views of item_aspect_settings_v2. */
public final class ItemAspectSettingsV2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final LinearLayout aspectSettingsParent;

  /**
   * aspectSettingsParent is handed the same root object, so it adds no separate view.
   */
  private ItemAspectSettingsV2Binding(@NonNull LinearLayout rootView, @NonNull ImageView imageView, @NonNull TextView textView, @NonNull LinearLayout aspectSettingsParent) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textView = textView;
    this.aspectSettingsParent = aspectSettingsParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAspectSettingsV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params only; attaching happens below, and a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_aspect_settings_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAspectSettingsV2Binding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order, image then text, and id keeps the one being tried so the throw can
    // name it.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout twice, once for each of the two fields that hold it.
      return new ItemAspectSettingsV2Binding((LinearLayout) rootView, imageView, textView, (LinearLayout) rootView);
    }
    // For example, a layout lacking the text view ends here with id equal to R.id.textView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
