/*
 * Binds the editor board's delete image after inflating the layout straight into a required
 * parent, which then serves as the binding's root. bind throws a NullPointerException naming the
 * id when the image cannot be found beneath the root.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;

public final class ViewEditorBoardBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView editorBoardDeleteImage;

    private ViewEditorBoardBinding(@NonNull View rootView, @NonNull ImageView editorBoardDeleteImage) {
        this.rootView = rootView;
        this.editorBoardDeleteImage = editorBoardDeleteImage;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * There is no detached variant: the parent is required, and it is what getRoot later returns.
     */
    @NonNull
    public static ViewEditorBoardBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.view_editor_board, parent);
        return bind(parent);
    }

    @NonNull
    public static ViewEditorBoardBinding bind(@NonNull View rootView) {
        // On the first missing view, breaks out with its id for the error message.
        int id;
        missingId: {
            id = R.id.editorBoardDeleteImage;
            // Searches only rootView's descendants; a match that is not an ImageView makes the
            // assignment throw ClassCastException.
            ImageView editorBoardDeleteImage = ViewBindings.findChildViewById(rootView, id);
            if (editorBoardDeleteImage == null) {
                break missingId;
            }

            return new ViewEditorBoardBinding(rootView, editorBoardDeleteImage);
        }
        // Turns the failing id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
