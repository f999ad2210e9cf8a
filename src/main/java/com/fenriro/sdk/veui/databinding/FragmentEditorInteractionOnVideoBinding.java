/*
 * Binds the interaction screen on a ConstraintLayout root: cancel and done text buttons, a
 * ViewPager2, a FrameLayout container and a RecyclerView. inflate builds the tree and passes it to
 * bind. bind searches the five ids in order, cancel, done, pager, container, list. On the first
 * failure it leaves the labelled block and throws NullPointerException with that id's resource
 * name. Nothing is nested, so every view is reached directly from the root.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

/**
 * Holds the views of fragment_editor_interaction_on_video, the screen that places a poll or an interest on the video.
 */
public final class FragmentEditorInteractionOnVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView editorInteractionCancelBtn;

  @NonNull
  public final TextView editorInteractionDoneBtn;

  /**
   * Typed as ViewPager2 from the lookup; a view with this id of another class throws
   * ClassCastException in bind.
   */
  @NonNull
  public final ViewPager2 editorInteractionDrawableViewPager;

  /**
   * A FrameLayout found by id below the root, distinct from rootView itself.
   */
  @NonNull
  public final FrameLayout editorInteractionViewContainer;

  @NonNull
  public final RecyclerView interactionInterestRecyclerView;

  /**
   * Private and called only from bind, once all five views are known to be non-null.
   */
  private FragmentEditorInteractionOnVideoBinding(@NonNull ConstraintLayout rootView, @NonNull TextView editorInteractionCancelBtn, @NonNull TextView editorInteractionDoneBtn, @NonNull ViewPager2 editorInteractionDrawableViewPager, @NonNull FrameLayout editorInteractionViewContainer, @NonNull RecyclerView interactionInterestRecyclerView) {
    this.rootView = rootView;
    this.editorInteractionCancelBtn = editorInteractionCancelBtn;
    this.editorInteractionDoneBtn = editorInteractionDoneBtn;
    this.editorInteractionDrawableViewPager = editorInteractionDrawableViewPager;
    this.editorInteractionViewContainer = editorInteractionViewContainer;
    this.interactionInterestRecyclerView = interactionInterestRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditorInteractionOnVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, bind receives the inflated root instead of parent. Attaching
    // then happens through addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_editor_interaction_on_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditorInteractionOnVideoBinding bind(@NonNull View rootView) {
    int id;
    // A break skips every later lookup. For example, if editorInteractionDrawableViewPager is
    // absent, id holds its value and the container and list are never searched.
    missingId: {
      id = R.id.editorInteractionCancelBtn;
      TextView editorInteractionCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionCancelBtn == null) {
        break missingId;
      }

      id = R.id.editorInteractionDoneBtn;
      TextView editorInteractionDoneBtn = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionDoneBtn == null) {
        break missingId;
      }

      id = R.id.editorInteractionDrawableViewPager;
      ViewPager2 editorInteractionDrawableViewPager = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionDrawableViewPager == null) {
        break missingId;
      }

      id = R.id.editorInteractionViewContainer;
      FrameLayout editorInteractionViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (editorInteractionViewContainer == null) {
        break missingId;
      }

      id = R.id.interactionInterestRecyclerView;
      RecyclerView interactionInterestRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (interactionInterestRecyclerView == null) {
        break missingId;
      }

      // The ConstraintLayout cast fails with ClassCastException if bind gets a root of another
      // class.
      return new FragmentEditorInteractionOnVideoBinding((ConstraintLayout) rootView, editorInteractionCancelBtn, editorInteractionDoneBtn, editorInteractionDrawableViewPager, editorInteractionViewContainer, interactionInterestRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the leftover id into a readable name for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
