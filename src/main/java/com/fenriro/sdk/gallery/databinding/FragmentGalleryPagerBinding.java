/*
 * Holds typed references to every view in the fragment_gallery_pager layout, so callers can reach
 * them without repeated lookups. A caller gets an instance from inflate, which builds the layout
 * from its resource and then binds it, or from bind, when the view tree already exists. bind
 * resolves each required id under the root in a fixed order and fails on the first one that is
 * absent, so a returned instance never holds a null field. The root must be a ConstraintLayout,
 * and it is also exposed as galleryParentView.
 */
package com.fenriro.sdk.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.fenriro.sdk.gallery.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Instances cannot change: every field is final and set once by the private constructor, which
 * only bind calls.
 */
public final class FragmentGalleryPagerBinding implements ViewBinding {
  /**
   * Top of the inflated tree, returned by getRoot and the same object as galleryParentView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView autocutButtonView;

  /**
   * A ConstraintLayout Group, so changing its visibility changes the views it references together;
   * commonBottomButtonsGroup works the same way.
   */
  @NonNull
  public final Group autocutGroup;

  @NonNull
  public final TextView autocutNextButtonView;

  /**
   * A Barrier that follows the edge of the views it references; it has no content of its own but
   * bind still requires it.
   */
  @NonNull
  public final Barrier bottomBarrier;

  @NonNull
  public final Group commonBottomButtonsGroup;

  @NonNull
  public final FrameLayout galleryAlbumsListContainer;

  @NonNull
  public final AppCompatImageView galleryBackView;

  @NonNull
  public final TextView galleryNextButtonView;

  @NonNull
  public final View galleryNextParentView;

  /**
   * Same object as rootView, since bind casts the root instead of looking up a child.
   */
  @NonNull
  public final ConstraintLayout galleryParentView;

  @NonNull
  public final TextView gallerySelectionDescription;

  @NonNull
  public final TabLayout galleryTabs;

  @NonNull
  public final ImageView galleryTitleArrowView;

  @NonNull
  public final TextView galleryTitleView;

  @NonNull
  public final LinearLayout galleryTitleViewContainer;

  @NonNull
  public final ViewPager2 galleryViewPager;

  @NonNull
  public final RecyclerView selectedItemsAutoCutRecyclerView;

  @NonNull
  public final RecyclerView selectedItemsRecyclerView;

  /**
   * Private, so an instance comes only from bind, after every reference has passed its null check.
   */
  private FragmentGalleryPagerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView autocutButtonView, @NonNull Group autocutGroup,
      @NonNull TextView autocutNextButtonView, @NonNull Barrier bottomBarrier,
      @NonNull Group commonBottomButtonsGroup, @NonNull FrameLayout galleryAlbumsListContainer,
      @NonNull AppCompatImageView galleryBackView, @NonNull TextView galleryNextButtonView,
      @NonNull View galleryNextParentView, @NonNull ConstraintLayout galleryParentView,
      @NonNull TextView gallerySelectionDescription, @NonNull TabLayout galleryTabs,
      @NonNull ImageView galleryTitleArrowView, @NonNull TextView galleryTitleView,
      @NonNull LinearLayout galleryTitleViewContainer, @NonNull ViewPager2 galleryViewPager,
      @NonNull RecyclerView selectedItemsAutoCutRecyclerView,
      @NonNull RecyclerView selectedItemsRecyclerView) {
    this.rootView = rootView;
    this.autocutButtonView = autocutButtonView;
    this.autocutGroup = autocutGroup;
    this.autocutNextButtonView = autocutNextButtonView;
    this.bottomBarrier = bottomBarrier;
    this.commonBottomButtonsGroup = commonBottomButtonsGroup;
    this.galleryAlbumsListContainer = galleryAlbumsListContainer;
    this.galleryBackView = galleryBackView;
    this.galleryNextButtonView = galleryNextButtonView;
    this.galleryNextParentView = galleryNextParentView;
    this.galleryParentView = galleryParentView;
    this.gallerySelectionDescription = gallerySelectionDescription;
    this.galleryTabs = galleryTabs;
    this.galleryTitleArrowView = galleryTitleArrowView;
    this.galleryTitleView = galleryTitleView;
    this.galleryTitleViewContainer = galleryTitleViewContainer;
    this.galleryViewPager = galleryViewPager;
    this.selectedItemsAutoCutRecyclerView = selectedItemsAutoCutRecyclerView;
    this.selectedItemsRecyclerView = selectedItemsRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root is not attached and gets no layout params from a container.
   */
  @NonNull
  public static FragmentGalleryPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so layout params can be computed, with attach false; attaching is done
    // below by addView, so bind always gets the layout's own root rather than the parent, which
    // inflate returns when it attaches.
    View root = inflater.inflate(R.layout.fragment_gallery_pager, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required id in field order; the order only decides which id is reported when
   * several are absent, e.g. with both galleryTabs and galleryViewPager missing the message names
   * galleryTabs.
   */
  @NonNull
  public static FragmentGalleryPagerBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id still in "id".
    int id;
    missingId: {
      id = R.id.autocutButtonView;
      TextView autocutButtonView = ViewBindings.findChildViewById(rootView, id);
      if (autocutButtonView == null) {
        break missingId;
      }

      id = R.id.autocutGroup;
      Group autocutGroup = ViewBindings.findChildViewById(rootView, id);
      if (autocutGroup == null) {
        break missingId;
      }

      id = R.id.autocutNextButtonView;
      TextView autocutNextButtonView = ViewBindings.findChildViewById(rootView, id);
      if (autocutNextButtonView == null) {
        break missingId;
      }

      id = R.id.bottomBarrier;
      Barrier bottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarrier == null) {
        break missingId;
      }

      id = R.id.commonBottomButtonsGroup;
      Group commonBottomButtonsGroup = ViewBindings.findChildViewById(rootView, id);
      if (commonBottomButtonsGroup == null) {
        break missingId;
      }

      id = R.id.galleryAlbumsListContainer;
      FrameLayout galleryAlbumsListContainer = ViewBindings.findChildViewById(rootView, id);
      if (galleryAlbumsListContainer == null) {
        break missingId;
      }

      id = R.id.galleryBackView;
      AppCompatImageView galleryBackView = ViewBindings.findChildViewById(rootView, id);
      if (galleryBackView == null) {
        break missingId;
      }

      id = R.id.galleryNextButtonView;
      TextView galleryNextButtonView = ViewBindings.findChildViewById(rootView, id);
      if (galleryNextButtonView == null) {
        break missingId;
      }

      id = R.id.galleryNextParentView;
      View galleryNextParentView = ViewBindings.findChildViewById(rootView, id);
      if (galleryNextParentView == null) {
        break missingId;
      }

      // Taken from the root itself with no lookup or null check; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout galleryParentView = (ConstraintLayout) rootView;

      id = R.id.gallerySelectionDescription;
      TextView gallerySelectionDescription = ViewBindings.findChildViewById(rootView, id);
      if (gallerySelectionDescription == null) {
        break missingId;
      }

      id = R.id.galleryTabs;
      TabLayout galleryTabs = ViewBindings.findChildViewById(rootView, id);
      if (galleryTabs == null) {
        break missingId;
      }

      id = R.id.galleryTitleArrowView;
      ImageView galleryTitleArrowView = ViewBindings.findChildViewById(rootView, id);
      if (galleryTitleArrowView == null) {
        break missingId;
      }

      id = R.id.galleryTitleView;
      TextView galleryTitleView = ViewBindings.findChildViewById(rootView, id);
      if (galleryTitleView == null) {
        break missingId;
      }

      id = R.id.galleryTitleViewContainer;
      LinearLayout galleryTitleViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (galleryTitleViewContainer == null) {
        break missingId;
      }

      id = R.id.galleryViewPager;
      ViewPager2 galleryViewPager = ViewBindings.findChildViewById(rootView, id);
      if (galleryViewPager == null) {
        break missingId;
      }

      id = R.id.selectedItemsAutoCutRecyclerView;
      RecyclerView selectedItemsAutoCutRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (selectedItemsAutoCutRecyclerView == null) {
        break missingId;
      }

      id = R.id.selectedItemsRecyclerView;
      RecyclerView selectedItemsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (selectedItemsRecyclerView == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so all constructor arguments are non-null.
      return new FragmentGalleryPagerBinding((ConstraintLayout) rootView, autocutButtonView,
          autocutGroup, autocutNextButtonView, bottomBarrier, commonBottomButtonsGroup,
          galleryAlbumsListContainer, galleryBackView, galleryNextButtonView, galleryNextParentView,
          galleryParentView, gallerySelectionDescription, galleryTabs, galleryTitleArrowView,
          galleryTitleView, galleryTitleViewContainer, galleryViewPager,
          selectedItemsAutoCutRecyclerView, selectedItemsRecyclerView);
    }
    // Turns the numeric id left in id into its full resource name in package:id/entry form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never get a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
