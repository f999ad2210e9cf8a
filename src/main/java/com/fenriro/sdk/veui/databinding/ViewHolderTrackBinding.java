/*
 * Wraps a layout whose root is itself a TextView and which has no child views to look up, so
 * binding is only a null check and a cast.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenriro.sdk.veui.R;

public final class ViewHolderTrackBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    private ViewHolderTrackBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewHolderTrackBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, no parent layout params are applied to the inflated root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewHolderTrackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached; if attachToParent is true and parent is null, addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.view_holder_track, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewHolderTrackBinding bind(@NonNull View rootView) {
        // Checked explicitly because the cast below lets null through without failing.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root is any view other than a TextView.
        return new ViewHolderTrackBinding((TextView) rootView);
    }
}
