/*
 * Holds the four required child views of a merged layout. inflate adds the layout's children
 * straight into parent and binds against parent, so getRoot returns that parent, not a view of the
 * layout. bind checks the children in a fixed order, progress indicator, download button, image,
 * title, and throws a NullPointerException naming the first one missing.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.R;
import com.fenriro.sdk.core.ui.widget.BorderedImageView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Binding of view_checkable_effect, a merge layout: the parent passed to inflate becomes the root.
 */
public final class ViewCheckableEffectBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final CircularProgressIndicator downloadingAnimationView;

    @NonNull
    public final ImageView effectDownloadBtn;

    @NonNull
    public final BorderedImageView effectImageView;

    @NonNull
    public final TextView effectTitleView;

    private ViewCheckableEffectBinding(@NonNull View rootView,
            @NonNull CircularProgressIndicator downloadingAnimationView,
            @NonNull ImageView effectDownloadBtn, @NonNull BorderedImageView effectImageView,
            @NonNull TextView effectTitleView) {
        this.rootView = rootView;
        this.downloadingAnimationView = downloadingAnimationView;
        this.effectDownloadBtn = effectDownloadBtn;
        this.effectImageView = effectImageView;
        this.effectTitleView = effectTitleView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewCheckableEffectBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // Explicit check so a null parent from a Java caller that ignores @NonNull fails here with
        // a clear message; a merge layout cannot be inflated without a parent.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches to parent, which a merge layout requires; its children
        // become direct children of parent.
        inflater.inflate(R.layout.view_checkable_effect, parent);
        // Binds against parent, since the merged layout has no root view of its own.
        return bind(parent);
    }

    @NonNull
    public static ViewCheckableEffectBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its id before the search, so a break leaves id at the first missing
        // view; if effectImageView is absent the error names it and the title lookup never runs.
        missingId: {
            id = R.id.downloadingAnimationView;
            CircularProgressIndicator downloadingAnimationView =
                    ViewBindings.findChildViewById(rootView, id);
            if (downloadingAnimationView == null) {
                break missingId;
            }

            id = R.id.effectDownloadBtn;
            ImageView effectDownloadBtn = ViewBindings.findChildViewById(rootView, id);
            if (effectDownloadBtn == null) {
                break missingId;
            }

            id = R.id.effectImageView;
            BorderedImageView effectImageView = ViewBindings.findChildViewById(rootView, id);
            if (effectImageView == null) {
                break missingId;
            }

            id = R.id.effectTitleView;
            TextView effectTitleView = ViewBindings.findChildViewById(rootView, id);
            if (effectTitleView == null) {
                break missingId;
            }

            // rootView is kept as given, without a cast, so any View whose descendants carry these
            // four ids can be bound.
            return new ViewCheckableEffectBinding(rootView, downloadingAnimationView,
                    effectDownloadBtn, effectImageView, effectTitleView);
        }
        // The resource name is resolved only on failure, so a successful bind does no extra
        // resource lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
