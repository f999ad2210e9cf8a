/*
 * Binds the hands-free recording panel's layout. The ConstraintLayout root holds a duration
 * timeline with three duration labels, a constraint Group, the record button, a timer picker and a
 * snackbar anchor. inflate creates the tree and passes it to bind, which casts the root. The
 * constructor then finds each child once by id, and callers use the public fields from then on.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.cameraui.ui.widget.ItemPickerView;
import com.fenriro.sdk.cameraui.ui.widget.VideoDurationTimeline;

/**
 * View binding of fragment_hands_free.
 */
public final class FragmentHandsFreeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final VideoDurationTimeline handsFreeTimeline;

    @NonNull
    public final TextView handsFreeTimelineCurrentDuration;

    @NonNull
    public final TextView handsFreeTimelineMinDuration;

    @NonNull
    public final TextView handsFreeTimelineMaxDuration;

    /**
     * A ConstraintLayout Group draws nothing itself; it sets the visibility of the views its
     * layout XML references, so hiding it hides all of them together.
     */
    @NonNull
    public final Group handsFreeTimelineGroup;

    @NonNull
    public final Button handsFreeRecordButton;

    @NonNull
    public final ItemPickerView handsFreeTimerItemsParent;

    @NonNull
    public final View snackbarAnchor;

    private FragmentHandsFreeBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
        this.handsFreeTimeline = rootView.findViewById(R.id.handsFreeTimeline);
        this.handsFreeTimelineCurrentDuration = rootView.findViewById(R.id.handsFreeTimelineCurrentDuration);
        this.handsFreeTimelineMinDuration = rootView.findViewById(R.id.handsFreeTimelineMinDuration);
        this.handsFreeTimelineMaxDuration = rootView.findViewById(R.id.handsFreeTimelineMaxDuration);
        this.handsFreeTimelineGroup = rootView.findViewById(R.id.handsFreeTimelineGroup);
        this.handsFreeRecordButton = rootView.findViewById(R.id.handsFreeRecordButton);
        this.handsFreeTimerItemsParent = rootView.findViewById(R.id.handsFreeTimerItemsParent);
        this.snackbarAnchor = rootView.findViewById(R.id.snackbarAnchor);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHandsFreeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets parent supply layout params. Attaching
        // happens afterwards through addView, so a null parent with attachToParent true fails
        // there.
        View root = inflater.inflate(R.layout.fragment_hands_free, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHandsFreeBinding bind(@NonNull View rootView) {
        // Any root other than a ConstraintLayout makes this cast throw.
        return new FragmentHandsFreeBinding((ConstraintLayout) rootView);
    }
}
