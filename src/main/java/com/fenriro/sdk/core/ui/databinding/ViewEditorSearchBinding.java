/*
 * Holds the three required child views of view_editor_search, a merge layout. inflate adds the
 * layout's children into parent and binds against parent, so getRoot returns that parent. bind
 * looks for the cancel button, clear button and text field in that order and throws a
 * NullPointerException naming the first one missing.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.R;

/**
 * Binding of view_editor_search, a merge layout: the parent passed to inflate becomes the root.
 */
public final class ViewEditorSearchBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView editorSearchCancelButton;

    @NonNull
    public final ImageView editorSearchClearButton;

    @NonNull
    public final EditText editorSearchTextView;

    private ViewEditorSearchBinding(@NonNull View rootView, @NonNull TextView editorSearchCancelButton,
            @NonNull ImageView editorSearchClearButton, @NonNull EditText editorSearchTextView) {
        this.rootView = rootView;
        this.editorSearchCancelButton = editorSearchCancelButton;
        this.editorSearchClearButton = editorSearchClearButton;
        this.editorSearchTextView = editorSearchTextView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewEditorSearchBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // Rejects a null parent up front with a clear NullPointerException; a merge layout cannot
        // be inflated without a parent.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The children are attached directly to parent, as a merge layout requires.
        inflater.inflate(R.layout.view_editor_search, parent);
        // parent serves as the root because the merged layout has none of its own.
        return bind(parent);
    }

    @NonNull
    public static ViewEditorSearchBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup first stores its id, so a break leaves id at the first view not found; if
        // editorSearchClearButton is absent the error names it and the text field is not searched.
        missingId: {
            id = R.id.editorSearchCancelButton;
            TextView editorSearchCancelButton = ViewBindings.findChildViewById(rootView, id);
            if (editorSearchCancelButton == null) {
                break missingId;
            }

            id = R.id.editorSearchClearButton;
            ImageView editorSearchClearButton = ViewBindings.findChildViewById(rootView, id);
            if (editorSearchClearButton == null) {
                break missingId;
            }

            id = R.id.editorSearchTextView;
            EditText editorSearchTextView = ViewBindings.findChildViewById(rootView, id);
            if (editorSearchTextView == null) {
                break missingId;
            }

            // rootView is kept uncast, so any View holding these three ids can be bound.
            return new ViewEditorSearchBinding(rootView, editorSearchCancelButton,
                    editorSearchClearButton, editorSearchTextView);
        }
        // The saved id becomes a full resource name only on this failure path.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
