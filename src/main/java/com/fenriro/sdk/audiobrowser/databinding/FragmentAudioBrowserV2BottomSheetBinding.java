/*
 * Binds the V2 browser sheet layout to typed fields. inflate passes the root to bind, which finds
 * each required child by id, in field order, and throws naming the first one that is missing. A
 * binding therefore always holds every view, and its root must be a ConstraintLayout.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.audiobrowser.R;

/**
 * Typed references to the header, screen container and no-connection state of the V2 browser sheet.
 */
public final class FragmentAudioBrowserV2BottomSheetBinding implements ViewBinding {
  /**
   * Private, and reached through getRoot, as ViewBinding requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView musicLibraryCloseView;

  @NonNull
  public final TextView musicLibraryHeader;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Declared as a plain View, so a view of any type with this id binds.
   */
  @NonNull
  public final View noConnectionBackground;

  @NonNull
  public final TextView noConnectionHeader;

  @NonNull
  public final TextView noConnectionMessage;

  @NonNull
  public final TextView tryAgain;

  /**
   * Also a plain View; bind checks only that a view with this id exists.
   */
  @NonNull
  public final View snackbarAnchor;

  /**
   * Typed as ConstraintLayout's Group, so the view with this id must be a Group, or bind throws
   * ClassCastException.
   */
  @NonNull
  public final Group noConnectionGroup;

  /**
   * Private, so only bind creates instances, after all nine lookups have succeeded.
   */
  private FragmentAudioBrowserV2BottomSheetBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView musicLibraryCloseView, @NonNull TextView musicLibraryHeader, @NonNull FrameLayout fragmentContainer, @NonNull View noConnectionBackground, @NonNull TextView noConnectionHeader, @NonNull TextView noConnectionMessage, @NonNull TextView tryAgain, @NonNull View snackbarAnchor, @NonNull Group noConnectionGroup) {
    this.rootView = rootView;
    this.musicLibraryCloseView = musicLibraryCloseView;
    this.musicLibraryHeader = musicLibraryHeader;
    this.fragmentContainer = fragmentContainer;
    this.noConnectionBackground = noConnectionBackground;
    this.noConnectionHeader = noConnectionHeader;
    this.noConnectionMessage = noConnectionMessage;
    this.tryAgain = tryAgain;
    this.snackbarAnchor = snackbarAnchor;
    this.noConnectionGroup = noConnectionGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioBrowserV2BottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes stay unapplied until a caller
    // attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioBrowserV2BottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the layout params come from parent and bind
    // gets the sheet root, not the parent.
    View root = inflater.inflate(R.layout.fragment_audio_browser_v2_bottom_sheet, parent, false);
    // A null parent with attachToParent set throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioBrowserV2BottomSheetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // The label shares its name with the String below without conflict; each break leaves id set
    // to the view that was not found.
    missingId: {
      id = R.id.musicLibraryCloseView;
      AppCompatImageView musicLibraryCloseView = ViewBindings.findChildViewById(rootView, id);
      if (musicLibraryCloseView == null) {
        break missingId;
      }

      id = R.id.musicLibraryHeader;
      TextView musicLibraryHeader = ViewBindings.findChildViewById(rootView, id);
      if (musicLibraryHeader == null) {
        break missingId;
      }

      // Each field name is the camel-case form of its id, so fragment_container becomes
      // fragmentContainer.
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.no_connection_background;
      View noConnectionBackground = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionBackground == null) {
        break missingId;
      }

      id = R.id.no_connection_header;
      TextView noConnectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionHeader == null) {
        break missingId;
      }

      id = R.id.no_connection_message;
      TextView noConnectionMessage = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionMessage == null) {
        break missingId;
      }

      id = R.id.try_again;
      TextView tryAgain = ViewBindings.findChildViewById(rootView, id);
      if (tryAgain == null) {
        break missingId;
      }

      id = R.id.snackbarAnchor;
      View snackbarAnchor = ViewBindings.findChildViewById(rootView, id);
      if (snackbarAnchor == null) {
        break missingId;
      }

      id = R.id.no_connection_group;
      Group noConnectionGroup = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionGroup == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentAudioBrowserV2BottomSheetBinding((ConstraintLayout) rootView, musicLibraryCloseView, musicLibraryHeader, fragmentContainer, noConnectionBackground, noConnectionHeader, noConnectionMessage, tryAgain, snackbarAnchor, noConnectionGroup);
    }
    // Reached only after a break; the message carries the full resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
