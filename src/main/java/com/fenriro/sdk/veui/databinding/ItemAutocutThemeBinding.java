/*
 * Binds one theme item layout of the AutoCut screen: a LinearLayout root with a bordered image and
 * a title text. inflate inflates without attaching, adds the view to the parent when asked, and
 * passes it to bind. bind requires both children and throws a NullPointerException naming
 * whichever is missing first.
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

/**
 * Holds the views of item_autocut_theme, one theme of the AutoCut screen.
 */
public final class ItemAutocutThemeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BorderedImageView autocutThemeImage;

  @NonNull
  public final TextView themeTitle;

  /**
   * Called only from bind once both children have been found.
   */
  private ItemAutocutThemeBinding(@NonNull LinearLayout rootView,
      @NonNull BorderedImageView autocutThemeImage, @NonNull TextView themeTitle) {
    this.rootView = rootView;
    this.autocutThemeImage = autocutThemeImage;
    this.themeTitle = themeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAutocutThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only lends layout params here; a true attachToParent requires it to be
    // non-null.
    View root = inflater.inflate(R.layout.item_autocut_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAutocutThemeBinding bind(@NonNull View rootView) {
    int id;
    // id holds the id under search, so a break carries it to the message below; the image is
    // searched before the title.
    missingId: {
      id = R.id.autocutThemeImage;
      BorderedImageView autocutThemeImage = ViewBindings.findChildViewById(rootView, id);
      if (autocutThemeImage == null) {
        break missingId;
      }

      id = R.id.themeTitle;
      TextView themeTitle = ViewBindings.findChildViewById(rootView, id);
      if (themeTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ItemAutocutThemeBinding((LinearLayout) rootView, autocutThemeImage, themeTitle);
    }
    // For example, a missing title leaves id at R.id.themeTitle, whose full resource name goes
    // into the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
