/*
 * Holds the four required child views of view_control, a merge layout. inflate places the layout's
 * children directly inside parent and then binds against parent, so getRoot returns the parent
 * passed in. bind searches for the icon view, title, text container and subtitle in that order and
 * throws a NullPointerException naming the first one not found.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.R;
import com.fenriro.sdk.core.ui.widget.TitledImageIconView;

/**
 * Binding of view_control, a merge layout: the parent passed to inflate becomes the root.
 */
public final class ViewControlBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TitledImageIconView titledImageImage;

    @NonNull
    public final TextView titledImageText;

    @NonNull
    public final LinearLayout titledImageTextContainer;

    @NonNull
    public final TextView titledImageTextSubtitle;

    private ViewControlBinding(@NonNull View rootView, @NonNull TitledImageIconView titledImageImage,
            @NonNull TextView titledImageText, @NonNull LinearLayout titledImageTextContainer,
            @NonNull TextView titledImageTextSubtitle) {
        this.rootView = rootView;
        this.titledImageImage = titledImageImage;
        this.titledImageText = titledImageText;
        this.titledImageTextContainer = titledImageTextContainer;
        this.titledImageTextSubtitle = titledImageTextSubtitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewControlBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Fails early with a NullPointerException for a null parent, which a Java caller can still
        // pass; a merge layout cannot be inflated without one.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Attaching to parent is required for a merge layout; its children are added straight into
        // parent.
        inflater.inflate(R.layout.view_control, parent);
        // parent is the root for bind, since the merged layout brings no root of its own.
        return bind(parent);
    }

    @NonNull
    public static ViewControlBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each search, so a break out of this block leaves it at the first
        // missing view; if titledImageTextContainer is absent the error names that id and the
        // subtitle is never searched.
        missingId: {
            id = R.id.titledImageImage;
            TitledImageIconView titledImageImage = ViewBindings.findChildViewById(rootView, id);
            if (titledImageImage == null) {
                break missingId;
            }

            id = R.id.titledImageText;
            TextView titledImageText = ViewBindings.findChildViewById(rootView, id);
            if (titledImageText == null) {
                break missingId;
            }

            id = R.id.titledImageTextContainer;
            LinearLayout titledImageTextContainer = ViewBindings.findChildViewById(rootView, id);
            if (titledImageTextContainer == null) {
                break missingId;
            }

            id = R.id.titledImageTextSubtitle;
            TextView titledImageTextSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (titledImageTextSubtitle == null) {
                break missingId;
            }

            // rootView is stored as passed, with no cast, so any View containing these four ids
            // can serve as root.
            return new ViewControlBinding(rootView, titledImageImage, titledImageText,
                    titledImageTextContainer, titledImageTextSubtitle);
        }
        // Turns the saved id into its full resource name only when a view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
