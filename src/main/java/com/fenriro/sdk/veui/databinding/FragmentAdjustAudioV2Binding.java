/*
 * Binds the audio-adjust screen on a LinearLayout root: three text labels, a nested actions bar
 * and a TrackCutView. inflate creates the tree and passes it to bind. bind checks five ids in
 * order and throws NullPointerException naming the first one absent. The bar is found as a plain
 * View during the lookups and is bound to EditV2BottomActionsBinding only when the instance is
 * built, after the track cut view has been found.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.core.ui.widget.TrackCutView;
import com.fenriro.sdk.veui.R;

/**
 * Holds the views of fragment_adjust_audio_v2: the track cut view, the hint and the start and
 * duration labels that replace it while scrolling, and the bottom actions.
 */
public final class FragmentAdjustAudioV2Binding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView adjustDurationView;

    @NonNull
    public final TextView adjustHintView;

    @NonNull
    public final TextView adjustStartPositionView;

    /**
     * Built by EditV2BottomActionsBinding.bind from the view with id bottomActionsView; that view
     * must be a ConstraintLayout holding the bar's three text views.
     */
    @NonNull
    public final EditV2BottomActionsBinding bottomActionsView;

    @NonNull
    public final TrackCutView trackCutView;

    /**
     * Private: within this class only bind calls it, and only after every lookup has succeeded, so
     * no field can be null.
     */
    private FragmentAdjustAudioV2Binding(@NonNull LinearLayout rootView, @NonNull TextView adjustDurationView,
            @NonNull TextView adjustHintView, @NonNull TextView adjustStartPositionView,
            @NonNull EditV2BottomActionsBinding bottomActionsView, @NonNull TrackCutView trackCutView) {
        this.rootView = rootView;
        this.adjustDurationView = adjustDurationView;
        this.adjustHintView = adjustHintView;
        this.adjustStartPositionView = adjustStartPositionView;
        this.bottomActionsView = bottomActionsView;
        this.trackCutView = trackCutView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAdjustAudioV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so the inflated root, not parent, reaches bind. Manual attaching
        // then needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_adjust_audio_v2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAdjustAudioV2Binding bind(@NonNull View rootView) {
        int id;
        // The lookup order is duration, hint, start position, bar, track cut view. With id left at
        // the failed entry, a missing adjustHintView, for example, produces a message with that
        // resource's name.
        missingId: {
            id = R.id.adjustDurationView;
            TextView adjustDurationView = ViewBindings.findChildViewById(rootView, id);
            if (adjustDurationView == null) {
                break missingId;
            }

            id = R.id.adjustHintView;
            TextView adjustHintView = ViewBindings.findChildViewById(rootView, id);
            if (adjustHintView == null) {
                break missingId;
            }

            id = R.id.adjustStartPositionView;
            TextView adjustStartPositionView = ViewBindings.findChildViewById(rootView, id);
            if (adjustStartPositionView == null) {
                break missingId;
            }

            id = R.id.bottomActionsView;
            // Kept as a plain View here, so a missing trackCutView is reported before any missing
            // child inside the bar.
            View bottomActionsView = ViewBindings.findChildViewById(rootView, id);
            if (bottomActionsView == null) {
                break missingId;
            }

            id = R.id.trackCutView;
            // The generic lookup's result is cast to TrackCutView on assignment. A view of another
            // class with this id throws ClassCastException.
            TrackCutView trackCutView = ViewBindings.findChildViewById(rootView, id);
            if (trackCutView == null) {
                break missingId;
            }

            // The nested bind runs only after all five lookups succeed. It can still throw its own
            // NullPointerException for an inner id, or ClassCastException if the bar's root is not
            // a ConstraintLayout.
            return new FragmentAdjustAudioV2Binding((LinearLayout) rootView, adjustDurationView, adjustHintView,
                    adjustStartPositionView, EditV2BottomActionsBinding.bind(bottomActionsView), trackCutView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
