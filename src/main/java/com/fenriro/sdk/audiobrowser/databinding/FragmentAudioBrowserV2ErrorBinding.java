/*
 * Binds the error layout, a LinearLayout with an image and a text view, to typed fields so callers
 * can set them without repeated lookups. Both inflate methods funnel into bind, which resolves the
 * image first and then the text. The first id that resolves to no view ends the lookup and is
 * turned into a readable resource name in the thrown exception.
 */
package com.fenriro.sdk.audiobrowser.databinding;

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
import com.fenriro.sdk.audiobrowser.R;

/**
 * Typed references to the image and message of the V2 error screen.
 */
public final class FragmentAudioBrowserV2ErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView audioUnavailableImage;

  @NonNull
  public final TextView audioUnavailableText;

  private FragmentAudioBrowserV2ErrorBinding(@NonNull LinearLayout rootView, @NonNull ImageView audioUnavailableImage, @NonNull TextView audioUnavailableText) {
    this.rootView = rootView;
    this.audioUnavailableImage = audioUnavailableImage;
    this.audioUnavailableText = audioUnavailableText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioBrowserV2ErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params come only from the layout itself and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioBrowserV2ErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_audio_browser_v2_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioBrowserV2ErrorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.audio_unavailable_image;
      ImageView audioUnavailableImage = ViewBindings.findChildViewById(rootView, id);
      if (audioUnavailableImage == null) {
        break missingId;
      }

      id = R.id.audio_unavailable_text;
      TextView audioUnavailableText = ViewBindings.findChildViewById(rootView, id);
      if (audioUnavailableText == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout; any other root type throws
      // ClassCastException here, after both children were already found.
      return new FragmentAudioBrowserV2ErrorBinding((LinearLayout) rootView, audioUnavailableImage, audioUnavailableText);
    }
    // id still holds whichever lookup failed, e.g. audio_unavailable_text when the image was found
    // but the text was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
