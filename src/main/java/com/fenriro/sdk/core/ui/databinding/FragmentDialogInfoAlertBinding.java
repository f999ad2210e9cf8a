/*
 * View binding for fragment_dialog_info_alert. bind looks up the two required children of the
 * given root by id, throws a NullPointerException naming the first one missing, and otherwise
 * wraps them together with the root, which must be a LinearLayout. The inflate overloads inflate
 * the layout and pass its root to bind; the one-argument form inflates without a parent.
 */
package com.fenriro.sdk.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenriro.sdk.core.ui.R;

public final class FragmentDialogInfoAlertBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView alertDescriptionText;

    @NonNull
    public final Button alertOkayButton;

    @NonNull
    public final LinearLayout alertParentView;

    private FragmentDialogInfoAlertBinding(@NonNull LinearLayout rootView,
            @NonNull TextView alertDescriptionText, @NonNull Button alertOkayButton,
            @NonNull LinearLayout alertParentView) {
        this.rootView = rootView;
        this.alertDescriptionText = alertDescriptionText;
        this.alertOkayButton = alertOkayButton;
        this.alertParentView = alertParentView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDialogInfoAlertBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDialogInfoAlertBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false so the layout's own root comes back, then adds it by
        // hand; with attachToParent true, parent must not be null or addView throws.
        View root = inflater.inflate(R.layout.fragment_dialog_info_alert, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDialogInfoAlertBinding bind(@NonNull View rootView) {
        int id;
        // Labelled block: a failed lookup breaks out with id still holding the id just searched,
        // which the code after the block turns into the error message.
        missingId: {
            id = R.id.alertDescriptionText;
            TextView alertDescriptionText = ViewBindings.findChildViewById(rootView, id);
            if (alertDescriptionText == null) {
                break missingId;
            }

            id = R.id.alertOkayButton;
            Button alertOkayButton = ViewBindings.findChildViewById(rootView, id);
            if (alertOkayButton == null) {
                break missingId;
            }

            // The root itself carries alertParentView.
            LinearLayout alertParentView = (LinearLayout) rootView;

            // The root is cast to LinearLayout for both rootView and alertParentView; a root of
            // another type throws ClassCastException.
            return new FragmentDialogInfoAlertBinding((LinearLayout) rootView, alertDescriptionText,
                    alertOkayButton, alertParentView);
        }
        // If alertOkayButton is absent, id is R.id.alertOkayButton here and the message ends with
        // its full resource name in package:type/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
