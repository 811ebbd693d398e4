/*
 * Wraps one timer row: a RelativeLayout root with play/pause and reset image views, a name text
 * view and a time text view. Both inflate overloads call bind, which checks the four children in
 * order and throws for the first one missing. The constructor is private, so the static factories
 * are the only way to obtain an instance.
 */
package de.aldara.simpleshoppinglist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.aldara.simpleshoppinglist.R;

public final class LayoutTimerBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView playPauseButton;

    @NonNull
    public final ImageView resetButton;

    /**
     * Typed as TextView here; the timer dialog layout uses the same timer_name_text ID for an
     * EditText, and each binding resolves it only within its own tree.
     */
    @NonNull
    public final TextView timerNameText;

    @NonNull
    public final TextView timerText;

    private LayoutTimerBinding(@NonNull RelativeLayout rootView, @NonNull ImageView playPauseButton,
            @NonNull ImageView resetButton, @NonNull TextView timerNameText,
            @NonNull TextView timerText) {
        this.rootView = rootView;
        this.playPauseButton = playPauseButton;
        this.resetButton = resetButton;
        this.timerNameText = timerNameText;
        this.timerText = timerText;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutTimerBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflating with a null parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutTimerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach, so bind always sees the RelativeLayout root of this
        // layout.
        View root = inflater.inflate(R.layout.layout_timer, parent, false);
        if (attachToParent) {
            // attachToParent true requires the parent argument to be non-null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutTimerBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out with its ID.
        int id;
        missingId: {
            id = R.id.playPauseButton;
            // A view with this ID that is not an ImageView throws ClassCastException at this
            // assignment rather than taking the missing-view path.
            ImageView playPauseButton = ViewBindings.findChildViewById(rootView, id);
            if (playPauseButton == null) {
                break missingId;
            }

            id = R.id.resetButton;
            ImageView resetButton = ViewBindings.findChildViewById(rootView, id);
            if (resetButton == null) {
                break missingId;
            }

            id = R.id.timer_name_text;
            TextView timerNameText = ViewBindings.findChildViewById(rootView, id);
            if (timerNameText == null) {
                break missingId;
            }

            id = R.id.timer_text;
            TextView timerText = ViewBindings.findChildViewById(rootView, id);
            if (timerText == null) {
                break missingId;
            }

            // Casts the root only after all four lookups succeed.
            return new LayoutTimerBinding((RelativeLayout) rootView, playPauseButton, resetButton,
                    timerNameText, timerText);
        }
        // Example: if resetButton and timer_text were both absent, id holds resetButton and only
        // that name is reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
