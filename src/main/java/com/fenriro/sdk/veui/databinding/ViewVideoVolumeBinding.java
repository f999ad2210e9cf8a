/*
 * Binds the icon and text views of the video volume layout, which inflate attaches directly into a
 * required parent that then becomes the binding's root. bind finds the icon first and then the
 * text, and builds the binding only if both exist. Otherwise it throws a NullPointerException
 * naming the first missing id.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

public final class ViewVideoVolumeBinding implements ViewBinding {
    /**
     * The parent given to inflate, or whichever view bind was called on.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView videoVolumeIconView;

    @NonNull
    public final TextView videoVolumeTextView;

    private ViewVideoVolumeBinding(@NonNull View rootView, @NonNull ImageView videoVolumeIconView,
            @NonNull TextView videoVolumeTextView) {
        this.rootView = rootView;
        this.videoVolumeIconView = videoVolumeIconView;
        this.videoVolumeTextView = videoVolumeTextView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewVideoVolumeBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Rejects null before inflating, with the parameter name as the message.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.view_video_volume, parent);
        // The layout's views now sit inside parent, so the lookups run against parent.
        return bind(parent);
    }

    @NonNull
    public static ViewVideoVolumeBinding bind(@NonNull View rootView) {
        // On the first missing view, breaks out with its id for the error message.
        int id;
        // If both views are absent, only videoVolumeIconView is reported, because its check runs
        // first.
        missingId: {
            id = R.id.videoVolumeIconView;
            ImageView videoVolumeIconView = ViewBindings.findChildViewById(rootView, id);
            if (videoVolumeIconView == null) {
                break missingId;
            }

            id = R.id.videoVolumeTextView;
            TextView videoVolumeTextView = ViewBindings.findChildViewById(rootView, id);
            if (videoVolumeTextView == null) {
                break missingId;
            }

            // Both lookups succeeded here, so neither field is null.
            return new ViewVideoVolumeBinding(rootView, videoVolumeIconView, videoVolumeTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
