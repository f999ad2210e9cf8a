/*
 * Binds the timeline container layout's thirteen named child views to final fields, so callers
 * reach them without repeated lookups. inflate adds the layout's views straight into the given
 * parent and then passes that parent to bind, so the binding's root is the caller's own container,
 * not a new view. bind looks each id up in a fixed order and builds the binding only when all
 * thirteen are present. Otherwise it throws a NullPointerException naming the first id it could
 * not find.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.veui.R;
import com.fenriro.sdk.veui.ui.editor.v2.TimelineVideoContainerV2View;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView;
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineSingleView;
import com.google.android.material.textview.MaterialTextView;

public final class NewViewMediaTimelineContainerBinding implements ViewBinding {
    /**
     * The view bind was called with; when the binding comes from inflate, this is the parent
     * passed in, which now holds the layout's children.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final View dimmedArea;

    @NonNull
    public final LinearLayout durationsLayout;

    @NonNull
    public final AppCompatImageView timelineAddVideo;

    @NonNull
    public final View timelineContainerBottomTouchLine;

    @NonNull
    public final MaterialTextView timelineContainerCurrentDuration;

    @NonNull
    public final ConstraintLayout timelineContainerParentView;

    @NonNull
    public final View timelineContainerPlayerLine;

    @NonNull
    public final MaterialTextView timelineContainerTotalDuration;

    @NonNull
    public final View timelineEffectContainerBottomIncrementIndicatorView;

    @NonNull
    public final View timelineEffectContainerTopIncrementIndicatorView;

    @NonNull
    public final TimelineEffectsContainerView timelineEffectContainerView;

    @NonNull
    public final TimelineSingleView timelineSingleTimelineView;

    @NonNull
    public final TimelineVideoContainerV2View timelineVideoTimelineView;

    /**
     * Private so instances come only from bind, which has already checked that every argument was
     * found and is non-null.
     */
    private NewViewMediaTimelineContainerBinding(@NonNull View rootView, @NonNull View dimmedArea,
            @NonNull LinearLayout durationsLayout, @NonNull AppCompatImageView timelineAddVideo,
            @NonNull View timelineContainerBottomTouchLine,
            @NonNull MaterialTextView timelineContainerCurrentDuration,
            @NonNull ConstraintLayout timelineContainerParentView, @NonNull View timelineContainerPlayerLine,
            @NonNull MaterialTextView timelineContainerTotalDuration,
            @NonNull View timelineEffectContainerBottomIncrementIndicatorView,
            @NonNull View timelineEffectContainerTopIncrementIndicatorView,
            @NonNull TimelineEffectsContainerView timelineEffectContainerView,
            @NonNull TimelineSingleView timelineSingleTimelineView,
            @NonNull TimelineVideoContainerV2View timelineVideoTimelineView) {
        this.rootView = rootView;
        this.dimmedArea = dimmedArea;
        this.durationsLayout = durationsLayout;
        this.timelineAddVideo = timelineAddVideo;
        this.timelineContainerBottomTouchLine = timelineContainerBottomTouchLine;
        this.timelineContainerCurrentDuration = timelineContainerCurrentDuration;
        this.timelineContainerParentView = timelineContainerParentView;
        this.timelineContainerPlayerLine = timelineContainerPlayerLine;
        this.timelineContainerTotalDuration = timelineContainerTotalDuration;
        this.timelineEffectContainerBottomIncrementIndicatorView = timelineEffectContainerBottomIncrementIndicatorView;
        this.timelineEffectContainerTopIncrementIndicatorView = timelineEffectContainerTopIncrementIndicatorView;
        this.timelineEffectContainerView = timelineEffectContainerView;
        this.timelineSingleTimelineView = timelineSingleTimelineView;
        this.timelineVideoTimelineView = timelineVideoTimelineView;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the view passed to bind, not any of the looked-up children.
        return rootView;
    }

    /**
     * Requires a parent because the layout is attached to it during inflation, and this class has
     * no overload that leaves the views detached.
     */
    @NonNull
    public static NewViewMediaTimelineContainerBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // Fails before anything is inflated, with the argument name as the message, if a caller
        // passes null despite the annotation.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches to parent, so the layout's children are added as
        // parent's children and parent's existing children stay; the returned view is ignored
        // because with a non-null parent it is parent itself.
        inflater.inflate(R.layout.new_view_media_timeline_container, parent);
        // Looks the views up in parent, which now contains them.
        return bind(parent);
    }

    /**
     * Can also be called on a view tree that is already inflated; rootView must hold every id
     * below among its descendants, and each match must be of the declared type or the assignment
     * throws ClassCastException.
     */
    @NonNull
    public static NewViewMediaTimelineContainerBinding bind(@NonNull View rootView) {
        // On the first missing view, breaks out with its id for the error message.
        int id;
        // The labelled block lets any failed lookup jump past the return to the shared error path
        // while id still holds the failing id; for example, if durationsLayout is absent, id is
        // R.id.durationsLayout and every lookup after it is skipped.
        missingId: {
            id = R.id.dimmedArea;
            // Only the descendants of rootView are searched, so a root that itself carries this id
            // does not count as a match.
            View dimmedArea = ViewBindings.findChildViewById(rootView, id);
            if (dimmedArea == null) {
                break missingId;
            }

            id = R.id.durationsLayout;
            LinearLayout durationsLayout = ViewBindings.findChildViewById(rootView, id);
            if (durationsLayout == null) {
                break missingId;
            }

            id = R.id.timelineAddVideo;
            AppCompatImageView timelineAddVideo = ViewBindings.findChildViewById(rootView, id);
            if (timelineAddVideo == null) {
                break missingId;
            }

            id = R.id.timelineContainerBottomTouchLine;
            View timelineContainerBottomTouchLine = ViewBindings.findChildViewById(rootView, id);
            if (timelineContainerBottomTouchLine == null) {
                break missingId;
            }

            id = R.id.timelineContainerCurrentDuration;
            MaterialTextView timelineContainerCurrentDuration = ViewBindings.findChildViewById(rootView, id);
            if (timelineContainerCurrentDuration == null) {
                break missingId;
            }

            id = R.id.timelineContainerParentView;
            ConstraintLayout timelineContainerParentView = ViewBindings.findChildViewById(rootView, id);
            if (timelineContainerParentView == null) {
                break missingId;
            }

            id = R.id.timelineContainerPlayerLine;
            View timelineContainerPlayerLine = ViewBindings.findChildViewById(rootView, id);
            if (timelineContainerPlayerLine == null) {
                break missingId;
            }

            id = R.id.timelineContainerTotalDuration;
            MaterialTextView timelineContainerTotalDuration = ViewBindings.findChildViewById(rootView, id);
            if (timelineContainerTotalDuration == null) {
                break missingId;
            }

            id = R.id.timelineEffectContainerBottomIncrementIndicatorView;
            View timelineEffectContainerBottomIncrementIndicatorView = ViewBindings.findChildViewById(rootView, id);
            if (timelineEffectContainerBottomIncrementIndicatorView == null) {
                break missingId;
            }

            id = R.id.timelineEffectContainerTopIncrementIndicatorView;
            View timelineEffectContainerTopIncrementIndicatorView = ViewBindings.findChildViewById(rootView, id);
            if (timelineEffectContainerTopIncrementIndicatorView == null) {
                break missingId;
            }

            id = R.id.timelineEffectContainerView;
            TimelineEffectsContainerView timelineEffectContainerView = ViewBindings.findChildViewById(rootView, id);
            if (timelineEffectContainerView == null) {
                break missingId;
            }

            id = R.id.timelineSingleTimelineView;
            TimelineSingleView timelineSingleTimelineView = ViewBindings.findChildViewById(rootView, id);
            if (timelineSingleTimelineView == null) {
                break missingId;
            }

            id = R.id.timelineVideoTimelineView;
            TimelineVideoContainerV2View timelineVideoTimelineView = ViewBindings.findChildViewById(rootView, id);
            if (timelineVideoTimelineView == null) {
                break missingId;
            }

            // Reached only when all thirteen lookups succeeded, so every field of the new binding
            // is non-null.
            return new NewViewMediaTimelineContainerBinding(rootView, dimmedArea, durationsLayout, timelineAddVideo,
                    timelineContainerBottomTouchLine, timelineContainerCurrentDuration, timelineContainerParentView,
                    timelineContainerPlayerLine, timelineContainerTotalDuration,
                    timelineEffectContainerBottomIncrementIndicatorView, timelineEffectContainerTopIncrementIndicatorView,
                    timelineEffectContainerView, timelineSingleTimelineView, timelineVideoTimelineView);
        }
        // getResourceName gives the id in its full package:type/entry form; if the id is unknown
        // to these resources it throws Resources.NotFoundException instead of the exception below.
        String missingId = rootView.getResources().getResourceName(id);
        // An unchecked exception, so callers need no try block; it names only the first missing
        // view even when several are absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
