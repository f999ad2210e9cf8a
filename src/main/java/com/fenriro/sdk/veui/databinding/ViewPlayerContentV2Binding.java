/*
 * Inflates the player layout into an existing parent and exposes its surface and board views.
 * Because the layout is a merge, its children go straight into parent. So inflate passes parent to
 * bind, and getRoot returns that parent rather than a view of the layout's own.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.widget.BoardView;

/**
 * Holds the player and the effects board of view_player_content_v2, a merge layout: its root is
 * the parent it was merged into.
 */
public final class ViewPlayerContentV2Binding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final BoardView boardView;

    @NonNull
    public final SurfaceView surfaceView;

    private ViewPlayerContentV2Binding(@NonNull View rootView, @NonNull BoardView boardView,
            @NonNull SurfaceView surfaceView) {
        this.rootView = rootView;
        this.boardView = boardView;
        this.surfaceView = surfaceView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewPlayerContentV2Binding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The two-argument inflate attaches to parent, which a merge layout requires; there is no
        // way to inflate it detached.
        inflater.inflate(R.layout.view_player_content_v2, parent);
        return bind(parent);
    }

    @NonNull
    public static ViewPlayerContentV2Binding bind(@NonNull View rootView) {
        // id holds the last id looked up, so when both views are missing the error names
        // boardView, which is checked first.
        int id;
        missingId: {
            id = R.id.boardView;
            BoardView boardView = ViewBindings.findChildViewById(rootView, id);
            if (boardView == null) {
                break missingId;
            }

            id = R.id.surfaceView;
            SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
            if (surfaceView == null) {
                break missingId;
            }

            // No cast here: the root can be any View, unlike the bindings of layouts with their
            // own root.
            return new ViewPlayerContentV2Binding(rootView, boardView, surfaceView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
