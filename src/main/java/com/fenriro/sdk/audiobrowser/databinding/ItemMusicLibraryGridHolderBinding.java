/*
 * Binds the grid holder layout: a header text, a view-all text and a GridLayout under a
 * LinearLayoutCompat root. bind takes the root itself as gridHolderLayout, so that field and
 * getRoot return the same object. It then looks up gridLayout, header and viewAllButton in that
 * order, throwing with the first absent id's name.
 */
package com.fenriro.sdk.audiobrowser.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.audiobrowser.R;

public final class ItemMusicLibraryGridHolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Same object as rootView; bind assigns it from the root rather than by lookup.
   */
  @NonNull
  public final LinearLayoutCompat gridHolderLayout;

  @NonNull
  public final GridLayout gridLayout;

  @NonNull
  public final TextView header;

  @NonNull
  public final TextView viewAllButton;

  private ItemMusicLibraryGridHolderBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat gridHolderLayout, @NonNull GridLayout gridLayout,
      @NonNull TextView header, @NonNull TextView viewAllButton) {
    this.rootView = rootView;
    this.gridHolderLayout = gridHolderLayout;
    this.gridLayout = gridLayout;
    this.header = header;
    this.viewAllButton = viewAllButton;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicLibraryGridHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicLibraryGridHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the holder root; addView attaches it afterwards when asked,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_music_library_grid_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicLibraryGridHolderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Only the three lookups can break out; for example, a missing header with gridLayout present
    // leaves id at R.id.header.
    missingId: {
      // This cast comes before any lookup, so a root that is not a LinearLayoutCompat fails with
      // ClassCastException before any id is checked.
      LinearLayoutCompat gridHolderLayout = (LinearLayoutCompat) rootView;

      id = R.id.gridLayout;
      GridLayout gridLayout = ViewBindings.findChildViewById(rootView, id);
      if (gridLayout == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.viewAllButton;
      TextView viewAllButton = ViewBindings.findChildViewById(rootView, id);
      if (viewAllButton == null) {
        break missingId;
      }

      return new ItemMusicLibraryGridHolderBinding((LinearLayoutCompat) rootView, gridHolderLayout,
          gridLayout, header, viewAllButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
