/*
 * Wraps the views of the captions_bottom_sheet resource in final fields. inflate builds the view
 * tree and passes its root to bind. bind looks up 26 required children by id, in the same order as
 * the fields, and hands them with the root to the private constructor. The first lookup that
 * returns null ends the labeled block, and bind then throws a NullPointerException with that
 * view's resource name, so a returned binding always has every field set. The root must be a
 * FrameLayout, and the custom-view and RecyclerView fields need views of matching classes at their
 * ids.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.veui.R;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.fenriro.sdk.veui.ui.captions.CaptionsStyleActionView;
import com.fenriro.sdk.veui.ui.editor.v2.MotionEventListenerView;

/** Holds the views of captions_bottom_sheet: the background that passes touches on, the sheet's container with its header, the captions, languages, style, progress and no-connection views. */
public final class CaptionsBottomSheetBinding implements ViewBinding {
  /**
   * The view bind received, which getRoot returns. Every other field is a view found beneath it.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Declared as a MotionEventListenerView, so the view at this id must be of that class (or a
   * subclass) for bind to succeed.
   */
  @NonNull
  public final MotionEventListenerView background;

  @NonNull
  public final FrameLayout container;

  /**
   * Declared only as View, so a view of any class with this id is accepted.
   */
  @NonNull
  public final View view;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final TextView languageTV;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final View divider;

  /**
   * The four RecyclerView fields from here down are only found, not set up: this class sets no
   * adapter or layout manager on any of them.
   */
  @NonNull
  public final RecyclerView captionsPreviewList;

  @NonNull
  public final RecyclerView captionsLanguagesList;

  /**
   * noSpeechRecognizedTV, noInternetConnectionTV, checkYourConnectionTV and tryAgainButton are
   * bound like every other field. Nothing in this class decides which of them is visible.
   */
  @NonNull
  public final TextView noSpeechRecognizedTV;

  @NonNull
  public final TextView noInternetConnectionTV;

  @NonNull
  public final TextView checkYourConnectionTV;

  @NonNull
  public final Button tryAgainButton;

  /**
   * Only this custom view itself gets a field. Views inside it, such as editorTextTypefaceBtn,
   * have no fields in this class.
   */
  @NonNull
  public final CaptionsStyleActionView textActionsView;

  @NonNull
  public final RecyclerView textStyleGroupList;

  @NonNull
  public final RecyclerView captionsTextTypefaceRecyclerView;

  @NonNull
  public final RecyclerView captionsTextColorRecyclerView;

  @NonNull
  public final RecyclerView textStyleList;

  @NonNull
  public final Button playButton;

  @NonNull
  public final Button editButton;

  @NonNull
  public final Button styleButton;

  @NonNull
  public final Button clearButton;

  @NonNull
  public final TextView creatingCaptions;

  @NonNull
  public final ProgressBar captionProgress;

  @NonNull
  public final TextView captionProgressTV;

  @NonNull
  public final View snackbarAnchor;

  /**
   * Takes the root and then the 26 views in field order; only bind calls it, after every lookup
   * succeeds. Adding a view to the layout means adding a field, a parameter, an assignment and a
   * lookup, each in the matching position.
   */
  private CaptionsBottomSheetBinding(@NonNull FrameLayout rootView, @NonNull MotionEventListenerView background, @NonNull FrameLayout container, @NonNull View view, @NonNull Button closeButton, @NonNull TextView languageTV, @NonNull Button doneButton, @NonNull View divider, @NonNull RecyclerView captionsPreviewList, @NonNull RecyclerView captionsLanguagesList, @NonNull TextView noSpeechRecognizedTV, @NonNull TextView noInternetConnectionTV, @NonNull TextView checkYourConnectionTV, @NonNull Button tryAgainButton, @NonNull CaptionsStyleActionView textActionsView, @NonNull RecyclerView textStyleGroupList, @NonNull RecyclerView captionsTextTypefaceRecyclerView, @NonNull RecyclerView captionsTextColorRecyclerView, @NonNull RecyclerView textStyleList, @NonNull Button playButton, @NonNull Button editButton, @NonNull Button styleButton, @NonNull Button clearButton, @NonNull TextView creatingCaptions, @NonNull ProgressBar captionProgress, @NonNull TextView captionProgressTV, @NonNull View snackbarAnchor) {
    this.rootView = rootView;
    this.background = background;
    this.container = container;
    this.view = view;
    this.closeButton = closeButton;
    this.languageTV = languageTV;
    this.doneButton = doneButton;
    this.divider = divider;
    this.captionsPreviewList = captionsPreviewList;
    this.captionsLanguagesList = captionsLanguagesList;
    this.noSpeechRecognizedTV = noSpeechRecognizedTV;
    this.noInternetConnectionTV = noInternetConnectionTV;
    this.checkYourConnectionTV = checkYourConnectionTV;
    this.tryAgainButton = tryAgainButton;
    this.textActionsView = textActionsView;
    this.textStyleGroupList = textStyleGroupList;
    this.captionsTextTypefaceRecyclerView = captionsTextTypefaceRecyclerView;
    this.captionsTextColorRecyclerView = captionsTextColorRecyclerView;
    this.textStyleList = textStyleList;
    this.playButton = playButton;
    this.editButton = editButton;
    this.styleButton = styleButton;
    this.clearButton = clearButton;
    this.creatingCaptions = creatingCaptions;
    this.captionProgress = captionProgress;
    this.captionProgressTV = captionProgressTV;
    this.snackbarAnchor = snackbarAnchor;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CaptionsBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // There is no one-argument inflate in this class. The layout is always inflated unattached, so
    // the new root rather than the parent reaches bind. With attachToParent true the parent must
    // be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.captions_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaptionsBottomSheetBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break it is the id that was not found.
    int id;
    // Lookups run in field order, so when several views are missing only the first of them is
    // reported.
    missingId: {
      id = R.id.background;
      // findChildViewById searches beneath the root, not the root itself, so a root that carries
      // one of these ids does not satisfy the lookup.
      MotionEventListenerView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }
      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }
      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }
      id = R.id.languageTV;
      TextView languageTV = ViewBindings.findChildViewById(rootView, id);
      if (languageTV == null) {
        break missingId;
      }
      id = R.id.doneButton;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }
      id = R.id.captionsPreviewList;
      RecyclerView captionsPreviewList = ViewBindings.findChildViewById(rootView, id);
      if (captionsPreviewList == null) {
        break missingId;
      }
      id = R.id.captionsLanguagesList;
      RecyclerView captionsLanguagesList = ViewBindings.findChildViewById(rootView, id);
      if (captionsLanguagesList == null) {
        break missingId;
      }
      id = R.id.noSpeechRecognizedTV;
      TextView noSpeechRecognizedTV = ViewBindings.findChildViewById(rootView, id);
      if (noSpeechRecognizedTV == null) {
        break missingId;
      }
      id = R.id.noInternetConnectionTV;
      TextView noInternetConnectionTV = ViewBindings.findChildViewById(rootView, id);
      if (noInternetConnectionTV == null) {
        break missingId;
      }
      id = R.id.checkYourConnectionTV;
      TextView checkYourConnectionTV = ViewBindings.findChildViewById(rootView, id);
      if (checkYourConnectionTV == null) {
        break missingId;
      }
      id = R.id.tryAgainButton;
      Button tryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }
      id = R.id.textActionsView;
      // The generic lookup is cast to the variable's type at this assignment. If the view with
      // this id is not a CaptionsStyleActionView, bind throws ClassCastException rather than the
      // missing-view NullPointerException.
      CaptionsStyleActionView textActionsView = ViewBindings.findChildViewById(rootView, id);
      if (textActionsView == null) {
        break missingId;
      }
      id = R.id.textStyleGroupList;
      RecyclerView textStyleGroupList = ViewBindings.findChildViewById(rootView, id);
      if (textStyleGroupList == null) {
        break missingId;
      }
      id = R.id.captionsTextTypefaceRecyclerView;
      RecyclerView captionsTextTypefaceRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (captionsTextTypefaceRecyclerView == null) {
        break missingId;
      }
      id = R.id.captionsTextColorRecyclerView;
      RecyclerView captionsTextColorRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (captionsTextColorRecyclerView == null) {
        break missingId;
      }
      id = R.id.textStyleList;
      RecyclerView textStyleList = ViewBindings.findChildViewById(rootView, id);
      if (textStyleList == null) {
        break missingId;
      }
      id = R.id.playButton;
      Button playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }
      id = R.id.editButton;
      Button editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }
      id = R.id.styleButton;
      Button styleButton = ViewBindings.findChildViewById(rootView, id);
      if (styleButton == null) {
        break missingId;
      }
      id = R.id.clearButton;
      Button clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }
      id = R.id.creatingCaptions;
      TextView creatingCaptions = ViewBindings.findChildViewById(rootView, id);
      if (creatingCaptions == null) {
        break missingId;
      }
      id = R.id.captionProgress;
      ProgressBar captionProgress = ViewBindings.findChildViewById(rootView, id);
      if (captionProgress == null) {
        break missingId;
      }
      id = R.id.captionProgressTV;
      TextView captionProgressTV = ViewBindings.findChildViewById(rootView, id);
      if (captionProgressTV == null) {
        break missingId;
      }
      id = R.id.snackbarAnchor;
      View snackbarAnchor = ViewBindings.findChildViewById(rootView, id);
      if (snackbarAnchor == null) {
        break missingId;
      }
      // A root that is not a FrameLayout throws ClassCastException here, even after all 26 lookups
      // succeed.
      return new CaptionsBottomSheetBinding((FrameLayout) rootView, background, container, view, closeButton, languageTV, doneButton, divider, captionsPreviewList, captionsLanguagesList, noSpeechRecognizedTV, noInternetConnectionTV, checkYourConnectionTV, tryAgainButton, textActionsView, textStyleGroupList, captionsTextTypefaceRecyclerView, captionsTextColorRecyclerView, textStyleList, playButton, editButton, styleButton, clearButton, creatingCaptions, captionProgress, captionProgressTV, snackbarAnchor);
    }
    // The full resource name of the failing id. For example, a layout lacking only snackbarAnchor
    // passes the 25 earlier lookups and yields a message ending in id/snackbarAnchor.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
