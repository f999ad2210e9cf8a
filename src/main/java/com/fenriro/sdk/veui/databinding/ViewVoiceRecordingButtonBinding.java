/*
 * Binds the voice recording icon after inflating the layout into a required parent, which becomes
 * the binding's root. bind throws a NullPointerException with the icon's resource name when the
 * icon is absent.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

public final class ViewVoiceRecordingButtonBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final AppCompatImageView voiceRecordingIcon;

    private ViewVoiceRecordingButtonBinding(@NonNull View rootView,
            @NonNull AppCompatImageView voiceRecordingIcon) {
        this.rootView = rootView;
        this.voiceRecordingIcon = voiceRecordingIcon;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewVoiceRecordingButtonBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Attaches at once and ignores the returned view, which with a non-null parent is parent
        // itself.
        inflater.inflate(R.layout.view_voice_recording_button, parent);
        return bind(parent);
    }

    @NonNull
    public static ViewVoiceRecordingButtonBinding bind(@NonNull View rootView) {
        // On the first missing view, breaks out with its id for the error message.
        int id;
        missingId: {
            id = R.id.voiceRecordingIcon;
            // Only rootView's descendants are searched; a match that is not an AppCompatImageView
            // makes the assignment throw ClassCastException.
            AppCompatImageView voiceRecordingIcon = ViewBindings.findChildViewById(rootView, id);
            if (voiceRecordingIcon == null) {
                break missingId;
            }

            return new ViewVoiceRecordingButtonBinding(rootView, voiceRecordingIcon);
        }
        // Reached only when the icon lookup failed; resolving the name throws
        // Resources.NotFoundException if the id is unknown to these resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
